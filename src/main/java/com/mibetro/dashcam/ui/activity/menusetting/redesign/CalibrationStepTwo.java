/*
 * Middle calibration step: its title and description come from the host's string resources, the
 * button shows the shared next label, it is neither first nor final, and handleMessage returns
 * true for every message.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import android.os.Message;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;

class CalibrationStepTwo extends BaseCalibrationStep {
    public CalibrationStepTwo(BaseDeviceActivity activity) {
        super(activity);


    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain2_title);
    }


    @Override
    public String getDescription() {
        return activity.getString(R.string.dc_setting_adas_camera_lens_calibration_explain2_desc);
    }

    @Override
    public boolean isFinalStep() {
        return false;
    }

    @Override
    public int getButtonText() {
        return com.mibetro.midrive.base.R.string.next;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public boolean isFirstStep() {
        return false;
    }
}
