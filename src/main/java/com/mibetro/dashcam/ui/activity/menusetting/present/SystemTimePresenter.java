/*
 * Handles three time settings for SettingSystemTimeActivity. Each one creates a one-shot request
 * object with a ResponseCallback2 and starts it with the given string. A failure in any of them
 * calls the shared onModifyFail. A response goes to a per-setting result method with the Boolean
 * outcome and the requested value. The three requests are independent: nothing here orders them or
 * shares state between them.
 */
package com.mibetro.dashcam.ui.activity.menusetting.present;

import callback.ResponseCallback2;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiStopRecordTask;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiTimeZoneSetter;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiSystemTimeSetter;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingSystemTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.contract.SystemTimeListener;

public class SystemTimePresenter implements SystemTimeListener {

    private SettingSystemTimeActivity activity;

    public SystemTimePresenter(SettingSystemTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setNetworkTimeEnable(final String value) {
        // Network time goes through HisiStopRecordTask and is started with request(). The other
        // two setters use send().
        new HisiStopRecordTask(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onModifyFail();
            }

            @Override
            public void onResponse(Boolean bSuccess) {
                // The value passed back is the requested one, not something read from the device.
                activity.onNetworkTimeResult(bSuccess, value);
            }
        }).request(value);
    }

    @Override
    public void setGpsTimeEnable(final String value) {
        // GPS time is applied through HisiTimeZoneSetter.setTimezone, so that setter is what
        // receives the GPS value string.
        new HisiTimeZoneSetter(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onModifyFail();
            }

            @Override
            public void onResponse(Boolean bSuccess) {
                activity.onGpsTimeResult(bSuccess, value);
            }
        }).setTimezone(value);
    }

    @Override
    public void syncSystemTime(final String value) {
        // The value is handed unchanged to HisiSystemTimeSetter.send, so its format is whatever
        // that setter expects.
        new HisiSystemTimeSetter(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                activity.onModifyFail();
            }

            @Override
            public void onResponse(Boolean bSuccess) {
                // onSystimeResult receives the same value string, so the activity can display the
                // time it asked for.
                activity.onSystimeResult(bSuccess, value);
            }
        }).send(value);
    }
}
