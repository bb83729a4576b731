/*
 * Continues from the enter button once location permission is handled, then leaves the guide. It
 * opens StepOneActivity when buildWifiConnectParam returns a non-null parameter of non-zero type,
 * which happens when the device reported firstRun. Otherwise it opens the main screen for the
 * saved device id.
 */
package com.mibetro.dashcam.ui.activity.bind.ble;

import com.mibetro.dashcam.model.WifiConnectParam;
import com.mibetro.dashcam.ui.activity.bind.StepOneActivity;
import com.mibetro.dashcam.utils.DashCamUtils;

import callback.Consumer2;

class PermissionGrantAction implements Consumer2<Boolean> {
    final BleBindActivity activity;

    PermissionGrantAction(BleBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Boolean result) throws Exception {
        WifiConnectParam wifiConnectParam = activity.getWifiConnectParam();
        if (wifiConnectParam != null && wifiConnectParam.getType() != 0) {
            StepOneActivity.startWithParam(activity, activity.getPlugin(), wifiConnectParam);
        } else {
            DashCamUtils.startMainActivity(activity, activity.getDevice().getDeviceId());
        }
        activity.exitGuide(false);
    }
}
