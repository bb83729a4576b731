/*
 * Turns the dashcam's Wi-Fi-on-boot setting on or off through SetMotionRequest and returns the
 * outcome to SettingWifiActivity. Errors call onModifyFail, and responses call onWifiBootResult
 * with the device's boolean and the string that was sent.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.SetMotionRequest;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingWifiActivity;

import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.WifiSettingController;

public class SettingWifiPresenter implements WifiSettingController {
    private SettingWifiActivity activity;

    public SettingWifiPresenter(SettingWifiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setWifiBootEnable(final String value) {
        SetMotionRequest setMotionRequest = new SetMotionRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int i, String s) {
                activity.onModifyFail();
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                // The activity receives the value that was sent, not one read back from the
                // device.
                activity.onWifiBootResult(aBoolean, value);
            }
        });
        setMotionRequest.sendMotion(value);
    }
}
