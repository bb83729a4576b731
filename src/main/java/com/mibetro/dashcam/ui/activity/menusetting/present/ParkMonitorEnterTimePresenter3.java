/*
 * Saves one string value through HisiCardOptionRequest.sendCommand and reports to
 * SettingParkMonitorEnterTimeActivity. A response goes to onEnterTimeSaved with its Boolean and
 * the value; an error goes to onNoMoveTimeSaveFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardOptionRequest;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.contract.EnterTimePresenter;

public class ParkMonitorEnterTimePresenter3 implements EnterTimePresenter {
    private SettingParkMonitorEnterTimeActivity activity;

    public ParkMonitorEnterTimePresenter3(SettingParkMonitorEnterTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void applyValue(final String value) {
        HisiCardOptionRequest request = new HisiCardOptionRequest(activity, new callback.ResponseCallback2<Boolean>() {

            @Override
            public void onResponse(Boolean aBoolean) {
                // The Boolean is passed on unchanged, so a false response still arrives here. Only
                // onError reaches onNoMoveTimeSaveFailed.
                activity.onEnterTimeSaved(aBoolean, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onNoMoveTimeSaveFailed();
            }

        });
        request.sendCommand(value);
    }

}
