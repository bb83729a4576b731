/*
 * Returns a one-element unmodifiable list and rejects a null item.
 */
package com.mibetro.dashcam;

import java.util.List;

public final class SingletonListFactory {

    public static <T> List<T> wrapInList(T item) {
        return ImmutableListUtils.copyToUnmodifiableList(item);
    }
}
