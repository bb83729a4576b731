package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Changes the parking recording mode. Sent as setparkingrecordmode.cgi?parking_record_mode=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class SetParkingRecordModeRequest extends HisiBaseTask<Boolean> {

    public SetParkingRecordModeRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send(String value) {
        execute(AppConstants.setValueUrl(context, "setparkingrecordmode", "parking_record_mode", value));
    }
}
