/*
 * Wraps value in a one-element array and returns ImmutableListUtils.copyToUnmodifiableList's
 * result.
 */
package com.mibetro.dashcam;

import java.util.List;

public final class ObjectListUtils {
    public static List asList(Object value) {
        return ImmutableListUtils.copyToUnmodifiableList(new Object[]{value});
    }
}
