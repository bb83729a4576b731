/*
 * Builds a BatchDeviceFileTask for an activity, whose keep-screen-on callback sets that flag on
 * the given view.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;

import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.helper.BatchDeviceFileTask;

public class ScreenOnHelperFactory {
    public static BatchDeviceFileTask createScreenOnHelper(View v, BaseDeviceActivity activity) {
        return new BatchDeviceFileTask(activity,
                keepScreenOn -> setScreenOn(v, keepScreenOn), activity.getDashCam());
    }

    private static void setScreenOn(View v, boolean keepOn) {
        v.setKeepScreenOn(keepOn);
    }
}
