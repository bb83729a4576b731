package com.mibetro.midrive.app.flutter;

import androidx.annotation.NonNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Dialog argument keys. getValue is the string sent over the channel and differs from the constant
 * name, e.g. RIGHT_BUTTON_TEXT_COLOR sends rightBtnTextColor.
 */
public enum DialogArgKey {
    TITLE("title"),
    MESSAGE("message"),
    SUBTITLE("subtitle"),
    SUBTITLE_COLOR("subtitleColor"),
    LEFT_BTN_MSG("leftBtnMsg"),
    RIGHT_BTN_MSG("rightBtnMsg"),
    RIGHT_BUTTON_TEXT_COLOR("rightBtnTextColor"),
    CANCELABLE("cancelable"),
    canceledOntouchOutside("canceledOnTouchOutside"),
    SINGLE_BTN("singleBtn"),
    SINGLE_BTN_TEXT("singleBtnText"),
    SHOW_CLOSE_ICON("showClose");

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    @NonNull
    private final String value;

    DialogArgKey(String value) {
        this.value = value;
    }

    @NonNull
    public static EnumEntries<DialogArgKey> getEntries() {
        return ENTRIES;
    }

    @NonNull
    public final String getValue() {
        return value;
    }
}
