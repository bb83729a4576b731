/*
 * Builds a two-entry map from alternating keys and values by wrapping each pair as a SimpleEntry
 * and passing the array to MapEntries.toMap.
 */
package com.mibetro.midrive.app.view;

import com.mibetro.dashcam.model.MapEntries;

import java.util.AbstractMap;
import java.util.Map;

public final class MapUtils {
    public static Map mapOf(final Object key1, final Object value1, final Object key2, final Object value2) {
        return MapEntries.toMap(new Map.Entry[] { new AbstractMap.SimpleEntry<>(key1, value1), new AbstractMap.SimpleEntry<>(key2, value2) });
    }
}
