/*
 * Last calibration step: its title and description come from the host's string resources, the
 * button shows the done label, isFinalStep is true and isFirstStep false, and handleMessage
 * returns false for every message.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.os.Message;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

class CalibrationStepThree extends BaseCalibrationStep {
    public CalibrationStepThree(BaseDeviceActivity activity) {
        super(activity);
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain3_title);
    }

    @Override
    public String getDescription() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain3_desc);
    }

    @Override
    public boolean isFinalStep() {
        return true;
    }

    @Override
    public int getButtonText() {
        return R.string.dc_setting_adas_done;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public boolean isFirstStep() {
        return false;
    }
}
