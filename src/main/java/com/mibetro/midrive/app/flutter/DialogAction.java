package com.mibetro.midrive.app.flutter;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Dialog outcomes. Compare against getValue, "confirm" or "cancel", not the constant name.
 */
public enum DialogAction {
    CONFIRM("confirm"),
    CANCEL("cancel");

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    @NonNull
    private final String value;

    DialogAction(String value) {
        this.value = value;
    }

    @NonNull
    public static EnumEntries<DialogAction> getEntries() {
        return ENTRIES;
    }

    @NonNull
    public final String getValue() {
        return value;
    }
}
