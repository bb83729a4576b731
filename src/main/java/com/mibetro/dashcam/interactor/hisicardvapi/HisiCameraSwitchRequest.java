package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Switches the live stream to another camera (sensor index). Sent as setwifistream.cgi?sensor=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class HisiCameraSwitchRequest extends HisiBaseTask<Boolean> {

    public HisiCameraSwitchRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void switchTo(String value) {
        execute(AppConstants.setValueUrl(context, "setwifistream", "sensor", value));
    }
}
