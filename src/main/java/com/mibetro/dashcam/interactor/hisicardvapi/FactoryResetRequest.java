/*
 * Issues a factory reset: send calls execute with the reset URL built for type "1", and
 * parseResult ignores the body.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Restores the camera's factory settings (reset.cgi?type=1). onResponse(true) after ResultCode "0".
 */
public class FactoryResetRequest extends HisiBaseTask<Boolean> {

    public FactoryResetRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // Constant true, whatever the result text is, even empty or null.
        return Boolean.TRUE;
    }

    public void send() {
        execute(AppConstants.resetUrl(context, "1"));
    }
}
