/*
 * Holds five setting keys as string constants whose values equal their own names, with INSTANCE as
 * the only object.
 */
package com.mibetro.powerstation.ui.compose.vm;

import androidx.compose.runtime.internal.StabilityInferred;

import androidx.annotation.NonNull;

@StabilityInferred(parameters = 1)
public final class SettingKeys {

    /**
     * Because each value is its own name, a stored key can be matched back to its constant by
     * exact, case-sensitive comparison.
     */
    @NonNull
    public static final String VOLTAGE = "VOLTAGE";
    @NonNull
    public static final String FREQUENCY = "FREQUENCY";
    @NonNull
    public static final String RESET_TIME = "RESET_TIME";
    @NonNull
    public static final String SCREEN_LIGHT = "SCREEN_LIGHT";
    @NonNull
    public static final String RECOVER = "RECOVER";

    public static final int $stable = 0;

    @NonNull
    public static final SettingKeys INSTANCE = new SettingKeys();

    private SettingKeys() {
    }
}
