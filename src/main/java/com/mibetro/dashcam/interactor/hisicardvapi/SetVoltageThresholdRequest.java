package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Changes the low-voltage cut-off threshold. Sent as setvoltagethreshold.cgi?voltage_threshold=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class SetVoltageThresholdRequest extends HisiBaseTask<Boolean> {

    public SetVoltageThresholdRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send(String value) {
        execute(AppConstants.setValueUrl(context, "setvoltagethreshold", "voltage_threshold", value));
    }
}
