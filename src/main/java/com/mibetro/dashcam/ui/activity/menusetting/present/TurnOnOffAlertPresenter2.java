/*
 * Changes the alert sound setting by sending the value through StringFlagRequestL. A response
 * forwards the device's boolean and the sent value to TurnOnOffAlertActivity.onSettingResult.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestL;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.TurnOnOffAlertActivity;

import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.AlertSettingController;

public class TurnOnOffAlertPresenter2 implements AlertSettingController {
    private TurnOnOffAlertActivity activity;

    public TurnOnOffAlertPresenter2(TurnOnOffAlertActivity activity) {
        this.activity = activity;
    }

    @Override
    public void changeSoundEnable(final String value) {
        // The callback captures value, so the activity receives the string passed in here rather
        // than any value reported by the device.
        StringFlagRequestL stringFlagRequest = new StringFlagRequestL(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int i, String s) {
                activity.onRequestStart();
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                activity.onSettingResult(aBoolean, value);
            }
        });
        stringFlagRequest.sendStringFlag(value);
    }
}
