package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Changes how the camera responds to parking activity. Sent as setparkingactivitystrategy.cgi?parking_activity_res_strategy=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class SetParkingActivityStrategyRequest extends HisiBaseTask<Boolean> {

    public SetParkingActivityStrategyRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send(String value) {
        execute(AppConstants.setValueUrl(context, "setparkingactivitystrategy", "parking_activity_res_strategy", value));
    }
}
