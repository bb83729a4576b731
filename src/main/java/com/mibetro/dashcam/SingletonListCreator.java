/*
 * Puts a single non-null item into a read-only ImmutableListUtils list.
 */
package com.mibetro.dashcam;

import java.util.List;

public final class SingletonListCreator {

    public static <T> List<T> wrapInList(T item) {
        return ImmutableListUtils.copyToUnmodifiableList(item);
    }
}
