/*
 * Sends a screen value in the URL that AppConstants builds. parseResult returns true whatever the
 * body holds, so the result does not reflect the device's answer.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetScreenFlag extends HisiBaseTask<Boolean> {

    public SetScreenFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String screen) {
        execute(AppConstants.setScreenFlagUrl(context, screen));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
