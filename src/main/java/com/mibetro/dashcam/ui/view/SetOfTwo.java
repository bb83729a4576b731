/*
 * Builds an unmodifiable set of two distinct, non-null elements.
 */
package com.mibetro.dashcam.ui.view;

import java.util.Set;

public final class SetOfTwo {

    public static Set of(Object obj1, Object obj2) {
        return UniqueSetFactory.of(new Object[]{obj1, obj2});
    }
}
