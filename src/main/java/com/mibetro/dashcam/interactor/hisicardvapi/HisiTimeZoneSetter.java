package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

public class HisiTimeZoneSetter extends HisiBaseTask<Boolean> {

    public HisiTimeZoneSetter(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply is ignored. Reaching here already means ResultCode was "0".
        return Boolean.TRUE;
    }

    public void applyOptionB(String s) {
        execute(AppConstants.buildOptionB(context, s));
    }

    public void applyOptionC(String ratio) {
        execute(AppConstants.buildOptionC(context, ratio));
    }

    public void setTimeZone(String timeZone) {
        // Sends the key "time_zone", while setTimezone sends "timezone" for the same purpose.
        execute(AppConstants.buildSetting(context, "time_zone", timeZone));
    }

    public void setTimezone(String timeZone) {
        // Sends the key "timezone", while setTimeZone sends "time_zone".
        execute(AppConstants.buildSetting(context, "timezone", timeZone));
    }
}
