/*
 * Builds a two-element list from the given objects through
 * ImmutableListUtils.copyToUnmodifiableList.
 */
package com.mibetro.midrive.app.map;

import com.mibetro.dashcam.ImmutableListUtils;

import java.util.List;

public final class ObjectListHelper {

    public static List asList(Object item1, Object item2) {
        return ImmutableListUtils.copyToUnmodifiableList(new Object[]{item1, item2});
    }
}
