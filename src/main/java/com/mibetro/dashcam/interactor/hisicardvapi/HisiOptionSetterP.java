package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Turns rear-camera recording on or off. Sent as setbacksensorrec.cgi?backsensorrec=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class HisiOptionSetterP extends HisiBaseTask<Boolean> {

    public HisiOptionSetterP(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void applyOptionP(String value) {
        execute(AppConstants.setValueUrl(context, "setbacksensorrec", "backsensorrec", value));
    }
}
