/*
 * Holds string keys in two groups, six for power states and three for a selection state, with
 * INSTANCE as the only object.
 */
package com.mibetro.powerstation.ui.compose;

import androidx.compose.runtime.internal.StabilityInferred;

import androidx.annotation.NonNull;

@StabilityInferred(parameters = 1)
public final class PowerStateKeys {

    /**
     * Each value is the constant's name in lowercase, so a key read back as a string maps to
     * exactly one constant.
     */
    @NonNull
    public static final String POWER_STATUS_NORMAL = "power_status_normal";

    @NonNull
    public static final String POWER_STATUS_CHARGING = "power_status_charging";

    @NonNull
    public static final String POWER_STATUS_DISCHARGE = "power_status_discharge";

    @NonNull
    public static final String POWER_LOWER_DISCHARGE = "power_lower_discharge";

    @NonNull
    public static final String POWER_LOWER = "power_lower";

    @NonNull
    public static final String POWER_OFF = "power_off";

    public static final int $stable = 0;

    @NonNull
    public static final PowerStateKeys INSTANCE = new PowerStateKeys();

    /**
     * The selection keys are kept apart from the power keys, and none of the nine values repeats.
     */
    @NonNull
    public static final String UN_SELECTED = "un_selected";
    @NonNull
    public static final String SELECTED = "selected";
    @NonNull
    public static final String DISABLED = "disabled";

    private PowerStateKeys() {
    }
}
