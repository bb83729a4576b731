/*
 * Sends a record-audio status string in the URL that AppConstants builds. parseResult never reads
 * the reply and always returns true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetRecordAudioFlag extends HisiBaseTask<Boolean> {
    public SetRecordAudioFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String status) {
        execute(AppConstants.setRecordAudioFlagUrl(context, status));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
