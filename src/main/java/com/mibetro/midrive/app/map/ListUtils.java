/*
 * Builds a two-element list of the given objects, in argument order, with
 * ImmutableListUtils.copyToUnmodifiableList.
 */
package com.mibetro.midrive.app.map;

import com.mibetro.dashcam.ImmutableListUtils;

import java.util.List;

public final class ListUtils {

    public static List toList(Object o0, Object o1) {
        return ImmutableListUtils.copyToUnmodifiableList(new Object[]{o0, o1});
    }
}
