/*
 * Holds three string keys for output kinds, with INSTANCE as the only object the private
 * constructor creates.
 */
package com.mibetro.powerstation.ui.compose;

import androidx.compose.runtime.internal.StabilityInferred;

import androidx.annotation.NonNull;

@StabilityInferred(parameters = 1)
public final class OutputTypeKeys {


    @NonNull
    public static final String DC = "DC";
    @NonNull
    public static final String AC = "AC";
    /**
     * LIGHT's value is lowercase, unlike DC and AC, and keys compare as exact strings.
     */
    @NonNull
    public static final String LIGHT = "light";

    public static final int $stable = 0;

    @NonNull
    public static final OutputTypeKeys INSTANCE = new OutputTypeKeys();

    private OutputTypeKeys() {
    }
}
