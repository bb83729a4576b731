/*
 * Sends a lock-flag value to the device in the URL that AppConstants builds. parseResult does not
 * read the reply and always returns true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetLockFlag extends HisiBaseTask<Boolean> {

    public SetLockFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String value) {
        execute(AppConstants.setLockFlagUrl(context, value));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
