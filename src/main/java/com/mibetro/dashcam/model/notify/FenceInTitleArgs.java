/*
 * Wraps one key and value in a single-entry map through MapEntries, giving the named placeholder
 * for the fence-entry title text.
 */
package com.mibetro.dashcam.model.notify;

import com.mibetro.dashcam.model.MapEntries;

import java.util.AbstractMap;
import java.util.Map;

public final class FenceInTitleArgs {
    public static Map of(Object k1, Object v1) {
        return MapEntries.ofEntries(new Map.Entry[] { new AbstractMap.SimpleEntry(k1, v1) });
    }
}
