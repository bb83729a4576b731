package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Turns the position (latitude/longitude) watermark on or off. Sent as setlatitudemark.cgi?latitude_mark_enable=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class SetLatitudeMarkRequest extends HisiBaseTask<Boolean> {

    public SetLatitudeMarkRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send(String value) {
        execute(AppConstants.setValueUrl(context, "setlatitudemark", "latitude_mark_enable", value));
    }
}
