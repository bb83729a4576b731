package com.mibetro.midrive.app.gallery.video;

import java.util.AbstractMap;
import java.util.Map;

/**
 * Utility class for generating single entry maps.
 */
public final class SingleEntryMapFactory {

    /**
     * Creates a single entry map.
     *
     * @param k1 the key of the entry
     * @param v1 the value of the entry
     * @param <K> the type of key in the entry
     * @param <V> the type of the value in the entry
     * @return a map holding the entry
     */
    public static <K, V> Map<K, V> of(final K k1, final V v1) {
        // Same body as SingleEntryMapHelper.of. The key and value go to ofEntries unchecked here.
        return com.mibetro.dashcam.model.MapEntries.ofEntries(new AbstractMap.SimpleEntry<K, V>(k1, v1));
    }

}
