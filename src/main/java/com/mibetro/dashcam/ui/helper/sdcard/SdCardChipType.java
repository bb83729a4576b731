/*
 * Lists the two SD card chip types and exposes them as a Kotlin EnumEntries list built once from
 * values().
 */
package com.mibetro.dashcam.ui.helper.sdcard;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SdCardChipType {

    HISI,
    MSTAR;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    @NonNull
    public static EnumEntries<SdCardChipType> getEntries() {
        return ENTRIES;
    }
}
