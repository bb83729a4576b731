/*
 * Sends a speed and position watermark setting through a SetSpeedPositionWatermark request and
 * reports the outcome to SettingSpeedPositionWatermarkActivity. A failure callback calls
 * onModifyFail. A response passes the returned Boolean and the requested string to onModifyResult,
 * so the activity can show which value it asked for.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import callback.ResponseCallback2;
import com.mibetro.dashcam.interactor.hisicardvapi.SetSpeedPositionWatermark;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingSpeedPositionWatermarkActivity;
import com.mibetro.dashcam.ui.activity.menusetting.contract.SpeedPositionWatermarkListener;

public class SpeedPositionWatermarkPresenter implements SpeedPositionWatermarkListener {

    private SettingSpeedPositionWatermarkActivity activity;

    public SpeedPositionWatermarkPresenter(SettingSpeedPositionWatermarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setWatermark(final String watermarkSetting) {
        // A new request object is created for every call. The presenter keeps no state beyond the
        // activity.
        new SetSpeedPositionWatermark(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onModifyFail();
            }

            @Override
            public void onResponse(Boolean bSuccess) {
                activity.onModifyResult(bSuccess, watermarkSetting);
            }
        }).send(watermarkSetting);
    }
}
