/*
 * Sends a voice value in the URL that AppConstants builds. Any reply, including a null or empty
 * one, parses to true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetVoiceFlag extends HisiBaseTask<Boolean> {

    public SetVoiceFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String voice) {
        execute(AppConstants.setVoiceFlagUrl(context, voice));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
