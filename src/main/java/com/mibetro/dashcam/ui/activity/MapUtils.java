/*
 * Builds a one-entry map by wrapping the key and value in an entry and handing it to
 * MapEntries.ofEntries.
 */
package com.mibetro.dashcam.ui.activity;

import com.mibetro.dashcam.model.MapEntries;

import java.util.AbstractMap;
import java.util.Map;

public final class MapUtils {
    public static Map singletonMap(Object k1, Object v1) {
        return MapEntries.ofEntries(new Map.Entry[]{new AbstractMap.SimpleEntry(k1, v1)});
    }
}
