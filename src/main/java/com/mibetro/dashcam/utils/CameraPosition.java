/*
 * Three camera positions, with a read-only Kotlin EnumEntries list built once in the static
 * initializer and returned by getEntries() in declaration order.
 */
package com.mibetro.dashcam.utils;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

public enum CameraPosition {
    FRONT,
    INNER,
    REAR;

    private static final EnumEntries<CameraPosition> entries;

    @NotNull
    public static EnumEntries<CameraPosition> getEntries() {
        return entries;
    }

    static {
        CameraPosition[] cameraPositionArr = {FRONT, INNER, REAR};
        entries = EnumEntriesKt.enumEntries(cameraPositionArr);
    }

}
