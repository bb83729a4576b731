/*
 * Sends an event flag value to the device through the inherited execute and reports TRUE without
 * reading the reply.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class EventFlagRequest extends HisiBaseTask<Boolean> {

    public EventFlagRequest(Context context,
            callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // Any body, including null or empty, yields TRUE, so this parser never reports failure
        // itself.
        return Boolean.TRUE;
    }

    public void sendEventFlag(String value) {
        execute(AppConstants.getEventFlagUrl(context, value));
    }
}
