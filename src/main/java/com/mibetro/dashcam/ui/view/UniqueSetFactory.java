/*
 * Copies an array into an unmodifiable HashSet, rejecting null elements and repeated elements with
 * exceptions.
 */
package com.mibetro.dashcam.ui.view;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class UniqueSetFactory {

    public static Set of(Object[] values) {
        Set set = new HashSet(values.length);

        for (Object v  : values) {
            Objects.requireNonNull(v);
            // add returns false for an equal element; for example, of(87, 87) throws "duplicate
            // element: 87".
            if (!set.add(v)) {
                throw new IllegalArgumentException("duplicate element: " + v);
            }
        }
        return Collections.unmodifiableSet(set);
    }
}
