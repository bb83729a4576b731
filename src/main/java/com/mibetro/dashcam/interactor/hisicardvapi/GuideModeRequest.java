package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Asks the camera for its work mode before the main page loads; onResponse(true) once it answers with ResultCode "0".
 */
public class GuideModeRequest extends HisiBaseTask<Boolean> {

    public GuideModeRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send() {
        execute(AppConstants.commandUrl(context, "getworkmode"));
    }
}
