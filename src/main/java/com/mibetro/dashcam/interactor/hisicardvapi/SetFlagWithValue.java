/*
 * Sends a key with a boolean value to the URL that AppConstants builds, in key-then-flag order.
 * The reply is ignored, and parseResult returns true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetFlagWithValue extends HisiBaseTask<Boolean> {
    public SetFlagWithValue(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String key, boolean flag) {
        execute(AppConstants.setFlagWithValueUrl(context, key, flag));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
