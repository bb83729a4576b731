/*
 * Wraps one non-null item in an unmodifiable list via ImmutableListUtils.
 */
package com.mibetro.dashcam;

import java.util.List;

public final class SingletonListBuilder {

    public static <T> List<T> wrapInList(T item) {
        return ImmutableListUtils.copyToUnmodifiableList(item);
    }
}
