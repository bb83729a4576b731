/*
 * Copies a collection into a read-only list, so later changes to the source do not show through
 * the copy.
 */
package com.mibetro.midrive.app.mine.travel.tripFilterHelp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Small helper utilities for creating immutable Java collections.
 */
public final class ImmutableLists {

    public static <T> List<T> unmodifiableCopy(Collection<T> collection) {
        ArrayList<T> copy = new ArrayList<>(collection.size());
        for (T item : collection) {
            // Throws NullPointerException on a null element, so the result holds no nulls.
            copy.add(Objects.requireNonNull(item));
        }
        return Collections.unmodifiableList(copy);
    }
}
