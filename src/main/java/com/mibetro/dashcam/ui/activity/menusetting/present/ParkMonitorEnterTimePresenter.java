/*
 * Forwards a park-monitor enter-time value to the device through a SetAudioAlert request and
 * routes the outcome back to SettingParkMonitorEnterTimeActivity. A failure callback calls
 * onNoMoveTimeSaveFailed. A response passes its Boolean and the requested value to
 * onNoMoveTimeSaved.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import callback.ResponseCallback2;
import com.mibetro.dashcam.interactor.hisicardvapi.SetAudioAlert;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.contract.EnterTimePresenter;

public class ParkMonitorEnterTimePresenter implements EnterTimePresenter {

    private SettingParkMonitorEnterTimeActivity activity;

    public ParkMonitorEnterTimePresenter(SettingParkMonitorEnterTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void applyValue(final String value) {
        new SetAudioAlert(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onNoMoveTimeSaveFailed();
            }

            @Override
            public void onResponse(Boolean bSuccess) {
                // The Boolean is passed through unchecked, so the activity decides what a false
                // response means.
                activity.onNoMoveTimeSaved(bSuccess, value);
            }
        }).send(value);
    }
}
