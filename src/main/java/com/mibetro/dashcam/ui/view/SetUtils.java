/*
 * Wraps three arguments in an array and returns UniqueSetFactory.of on it.
 */
package com.mibetro.dashcam.ui.view;

import java.util.Set;

public final class SetUtils {
    public static Set setOf(Object o1, Object o2, Object o3) {
        return UniqueSetFactory.of(new Object[]{o1, o2, o3});
    }
}
