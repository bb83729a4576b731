/*
 * Sends a primitive boolean flag, which AppConstants encodes into the URL, and reports TRUE
 * whatever the device replies.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetBooleanFlagRequest extends HisiBaseTask<Boolean> {

    public SetBooleanFlagRequest(Context context,
            callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // The body is never read, so null, empty or any other text all give TRUE.
        return Boolean.TRUE;
    }

    public void sendBooleanFlag(boolean value) {
        execute(AppConstants.getSetBooleanFlagUrl(context, value));
    }
}
