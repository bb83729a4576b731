/*
 * Follows the same construction as EntryMapBuilder: each key/value pair becomes a SimpleEntry,
 * passed in order to MapEntries.ofEntries, which builds the returned map.
 */
package com.mibetro.dashcam.ui.activity.fence;

import com.mibetro.dashcam.model.MapEntries;

import java.util.AbstractMap;
import java.util.Map;

public final class PairMapBuilder {
    // Builds a map from two key/value pairs.
    public static Map of(Object key1, Object value1, Object key2, Object value2) {
        return MapEntries.ofEntries(
                new AbstractMap.SimpleEntry(key1, value1),
                new AbstractMap.SimpleEntry(key2, value2)
        );
    }
}
