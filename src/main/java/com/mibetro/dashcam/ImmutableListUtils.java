/*
 * Builds read-only lists from varargs items and refuses null elements.
 */
package com.mibetro.dashcam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableListUtils {

    public static <T> List<T> copyToUnmodifiableList(T... items) {
        List<T> temp = new ArrayList<>(items.length);
        for(T item: items) {
            // A null item throws NullPointerException here, so no list is returned.
            temp.add(Objects.requireNonNull(item));
        }
        return Collections.unmodifiableList(temp);
    }
}
