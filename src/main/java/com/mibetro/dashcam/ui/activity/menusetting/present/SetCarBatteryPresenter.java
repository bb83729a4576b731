/*
 * Sends the chosen car battery voltage threshold through SetDayFlag and relays the response to
 * SetCarBatteryProAct. The Boolean result and the requested value both go to onModifyResult, so
 * the activity handles a false result itself. An error calls onModifyFailed.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import com.mibetro.dashcam.interactor.hisicardvapi.SetDayFlag;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetCarBatteryProAct;

import callback.ResponseCallback2;
import com.mibetro.dashcam.ui.activity.menusetting.contract.BatteryPresenter;

public class SetCarBatteryPresenter implements BatteryPresenter {

    private SetCarBatteryProAct activity;

    public SetCarBatteryPresenter(SetCarBatteryProAct activity) {
        this.activity = activity;
    }


    @Override
    public void setVoltageThreshold(final String value) {
        new SetDayFlag(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                activity.onModifyResult(result, value);
            }

            @Override
            public void onError(int errorCode, String msg) {
                activity.onModifyFailed();
            }
        }).send(value);
    }
}
