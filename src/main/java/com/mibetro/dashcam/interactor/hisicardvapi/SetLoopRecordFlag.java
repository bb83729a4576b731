/*
 * Sends the loop-record value to the device in the URL that AppConstants builds. Any reply,
 * including a null or empty one, parses to true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetLoopRecordFlag extends HisiBaseTask<Boolean> {

    public SetLoopRecordFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String loop) {
        execute(AppConstants.setLoopRecordFlagUrl(context, loop));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
