/*
 * Common base for calibration steps, holding the host activity they read strings from and a type
 * value.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

abstract class BaseCalibrationStep implements CalibrationStep {
    public int type;
    BaseDeviceActivity activity;

    public BaseCalibrationStep(BaseDeviceActivity activity) {
        this.activity = activity;
    }
}
