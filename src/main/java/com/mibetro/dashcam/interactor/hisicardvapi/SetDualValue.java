package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetDualValue extends HisiBaseTask<Boolean> {
    public SetDualValue(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    /**
     * Sends one menu key with its value (for example "front_resolution" and the chosen
     * resolution) in one request.
     */
    public void send(String enableRecord, String enableCapture) {
        execute(AppConstants.setDualValueUrl(context, enableRecord, enableCapture));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
