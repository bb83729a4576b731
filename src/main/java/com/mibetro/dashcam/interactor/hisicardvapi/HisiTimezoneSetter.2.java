package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

public class HisiTimezoneSetter extends HisiBaseTask<Boolean> {

    public HisiTimezoneSetter(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    /**
     * The reply is ignored. Reaching here already means ResultCode was "0".
     */
    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void setTimezone(String timeZone) {
        // Sends the key "timezone", while HisiTimeZoneSetter sends "time_zone".
        execute(AppConstants.buildSetting(context, "timezone", timeZone));
    }
}
