/*
 * Camera mounting orientations, each with a fixed int value read through getValue; getEntries
 * returns a Kotlin EnumEntries list built once from values().
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CameraOrientation {
    HEAD(0), MIRROR(1), ROTATE(2);

    private static final EnumEntries<CameraOrientation> ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int value;

    private CameraOrientation(int value) {
        this.value = value;
    }

    @NonNull
    public static EnumEntries<CameraOrientation> getEntries() {
        return ENTRIES;
    }

    public final int getValue() {
        return value;
    }
}
