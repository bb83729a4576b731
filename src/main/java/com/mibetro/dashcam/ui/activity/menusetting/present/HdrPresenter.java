/*
 * Sends an HDR mode string with StringSettingRequest.sendStringSetting and reports to
 * SettingHDRActivity. The response Boolean and the sent value go to onWdrChanged; an error goes to
 * onModifyFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.StringSettingRequest;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingHDRActivity;

import com.mibetro.dashcam.ui.activity.menusetting.contract.HdrContract;

public class HdrPresenter implements HdrContract {

    private SettingHDRActivity activity;

    public HdrPresenter(SettingHDRActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setHdrMode(final String value) {
        // No progress dialog is shown or hidden in this method; the activity's handlers receive
        // the result directly.
        StringSettingRequest request = new StringSettingRequest(activity, new callback.ResponseCallback2<Boolean>() {

            @Override
            public void onResponse(Boolean aBoolean) {
                activity.onWdrChanged(aBoolean, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFailed();
            }
        });

        request.sendStringSetting(value);
    }

}
