/*
 * Sends a key to the auto-flag URL that AppConstants builds. parseResult ignores the reply and
 * returns true for any body.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetAutoFlag extends HisiBaseTask<Boolean> {

    public SetAutoFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String key) {
        execute(AppConstants.setAutoFlagUrl(context, key));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
