/*
 * Sends a night-flag switch value in the URL that AppConstants builds. The reply is not checked,
 * and parseResult returns true for every body.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetNightFlag extends HisiBaseTask<Boolean> {
    public SetNightFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String switchCheck) {
        execute(AppConstants.setNightFlagUrl(context, switchCheck));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
