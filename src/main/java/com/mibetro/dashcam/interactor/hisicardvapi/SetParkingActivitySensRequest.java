package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Changes the parking activity detection sensitivity. Sent as setparkingactivitysens.cgi?parking_activity_sens=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class SetParkingActivitySensRequest extends HisiBaseTask<Boolean> {

    public SetParkingActivitySensRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send(String value) {
        execute(AppConstants.setValueUrl(context, "setparkingactivitysens", "parking_activity_sens", value));
    }
}
