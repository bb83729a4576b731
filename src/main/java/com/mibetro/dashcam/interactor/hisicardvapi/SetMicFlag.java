/*
 * Sends a mic-flag switch value in the URL that AppConstants builds. parseResult ignores the body
 * and returns true, even when the body is null or empty.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetMicFlag extends HisiBaseTask<Boolean> {

    public SetMicFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String switchValue) {
        execute(AppConstants.setMicFlagUrl(context, switchValue));
    }
    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
