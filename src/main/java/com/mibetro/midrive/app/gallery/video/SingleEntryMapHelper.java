/*
 * Builds a map holding one key-value pair by wrapping the pair in a SimpleEntry and passing it to
 * MapEntries.ofEntries.
 */
package com.mibetro.midrive.app.gallery.video;

import java.util.AbstractMap;
import java.util.Map;

public final class SingleEntryMapHelper {

    public static <K, V> Map<K, V> of(final K k1, final V v1) {
        return com.mibetro.dashcam.model.MapEntries.ofEntries(new AbstractMap.SimpleEntry<K, V>(k1, v1));
    }

}
