package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Tells the camera the app is about to apply the first-use settings; onResponse(true) after ResultCode "0".
 */
public class PrepareConnectionRequest extends HisiBaseTask<Boolean> {

    public PrepareConnectionRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send() {
        execute(AppConstants.commandUrl(context, "prepareconnect"));
    }
}
