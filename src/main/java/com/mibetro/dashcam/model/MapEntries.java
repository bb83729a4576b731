/*
 * Static helper only; the private constructor blocks instances. Entries go into a LinkedHashMap,
 * so the returned map keeps argument order.
 */
package com.mibetro.dashcam.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds an unmodifiable map from entries, like Map.ofEntries: a null key or value, or a repeated
 * key, throws.
 */
public final class MapEntries {

    private MapEntries() {
    }

    @SafeVarargs
    public static <K, V> Map<K, V> ofEntries(Map.Entry<? extends K, ? extends V>... entries) {
        Map<K, V> map = new LinkedHashMap<>();
        // Entries are checked in argument order, so ofEntries(a→1, b→2, a→3) throws on the third
        // entry with "duplicate key: a".
        for (Map.Entry<? extends K, ? extends V> entry : entries) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new NullPointerException();
            }
            // Nulls are rejected above, so a non-null earlier value from put can only mean a
            // repeated key.
            if (map.put(entry.getKey(), entry.getValue()) != null) {
                throw new IllegalArgumentException("duplicate key: " + entry.getKey());
            }
        }
        return Collections.unmodifiableMap(map);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> toMap(Map.Entry<? extends K, ? extends V>... entries) {
        return ofEntries(entries);
    }
}
