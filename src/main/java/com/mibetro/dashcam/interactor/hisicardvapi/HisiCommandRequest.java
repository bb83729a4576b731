/*
 * Sends the keepalive command through execute and reports true without reading the reply text.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Keep-alive command; onResponse(true) after ResultCode "0".
 */
public class HisiCommandRequest extends HisiBaseTask<Boolean> {

    public HisiCommandRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // Any reply text, null or empty included, maps to true.
        return Boolean.TRUE;
    }

    public void send() {
        execute(AppConstants.commandUrl(context, "keepalive"));
    }
}
