package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Turns the parking activity indicator lamp on or off. Sent as setparkingactivityindicator.cgi?parking_activity_indicator_enable=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class SetParkingActivityIndicatorRequest extends HisiBaseTask<Boolean> {

    public SetParkingActivityIndicatorRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send(String value) {
        execute(AppConstants.setValueUrl(context, "setparkingactivityindicator", "parking_activity_indicator_enable", value));
    }
}
