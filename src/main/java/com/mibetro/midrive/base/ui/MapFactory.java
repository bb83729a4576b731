/*
 * Builds a two-entry map by wrapping each key/value pair in an AbstractMap.SimpleEntry and passing
 * the array to MapEntries.ofEntries.
 */
package com.mibetro.midrive.base.ui;

import java.util.AbstractMap;
import java.util.Map;

import com.mibetro.dashcam.model.MapEntries;

public final class MapFactory {

    public static Map mapOf(Object key, Object value, Object key1, Object value1) {
        return MapEntries.ofEntries(new Map.Entry[]{new AbstractMap.SimpleEntry<>(key, value),
                new AbstractMap.SimpleEntry<>(key1, value1)});
    }
}
