/*
 * Builds the calibration step for a 1-based position and keeps it in the static currentStep. Any
 * position other than 1, 2 or 3 falls back to step one, because step one is created before the
 * switch. Creating step two or three also posts playSuccess on the "live_con_status" bus channel.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign;

import com.mibetro.midrive.base.bus.LiveDataBus;

import tv.danmaku.ijk.media.model.VideoPlayStatus;

class CalibrationStepFactory {
    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;
    public static CalibrationStep currentStep;

    public static CalibrationStep createStep(int position, SettingDeviceCameraAngleCheckActivity activity) {
        currentStep = new CalibrationStepOne(activity);
        switch (position) {
            case STEP_ONE:
                currentStep = new CalibrationStepOne(activity);
                break;
            case STEP_TWO:
                currentStep = new CalibrationStepTwo(activity);
                LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).postValue(VideoPlayStatus.playSuccess);
                break;
            case STEP_THREE:
                currentStep = new CalibrationStepThree(activity);
                LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).postValue(VideoPlayStatus.playSuccess);
                break;
        }
        return currentStep;

    }
}
