/*
 * Sends a timestamp-flag value in the URL that AppConstants builds. parseResult returns true
 * without reading the body, even for a null or empty reply.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetTimeStampFlag extends HisiBaseTask<Boolean> {

    public SetTimeStampFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String value) {
        execute(AppConstants.setTimeStampFlagUrl(context, value));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
