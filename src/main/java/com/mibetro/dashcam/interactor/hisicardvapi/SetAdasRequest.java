package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Turns the driver-assistance (ADAS) alerts on or off. Sent as setadas.cgi?adas_on=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class SetAdasRequest extends HisiBaseTask<Boolean> {

    public SetAdasRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send(String value) {
        execute(AppConstants.setValueUrl(context, "setadas", "adas_on", value));
    }
}
