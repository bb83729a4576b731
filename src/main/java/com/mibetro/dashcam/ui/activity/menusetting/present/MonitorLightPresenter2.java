/*
 * Sends one string setting for SettingMonitorLightActivity through
 * SetResolutionRequest.sendResolution. The response's Boolean and the sent value go to
 * onModifyResult. On error, the code and message are dropped and only onModifyFailed is called.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.SetResolutionRequest;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingMonitorLightActivity;
import com.mibetro.dashcam.ui.activity.menusetting.contract.MonitorLightListener;

public class MonitorLightPresenter2 implements MonitorLightListener {
    private SettingMonitorLightActivity activity;

    public MonitorLightPresenter2(SettingMonitorLightActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setValue(final String value) {
        // value is final so the callback can pass it back with the result, telling the activity
        // which choice the result belongs to.
        SetResolutionRequest request = new SetResolutionRequest(activity, new callback.ResponseCallback2<Boolean>() {

            @Override
            public void onResponse(Boolean aBoolean) {
                activity.onModifyResult(aBoolean, value);
            }

            @Override
            public void onError(int code, String msg) {
                activity.onModifyFailed();
            }

        });
        request.sendResolution(value);
    }
}
