package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Grants ("1") or revokes ("0") the data collection authorisation. Sent as setdatacollectauth.cgi?edog_auth=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class SetDataCollectAuth extends HisiBaseTask<Boolean> {

    public SetDataCollectAuth(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send(String value) {
        execute(AppConstants.setValueUrl(context, "setdatacollectauth", "edog_auth", value));
    }
}
