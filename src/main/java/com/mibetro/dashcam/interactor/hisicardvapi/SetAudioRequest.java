/*
 * Sends an audio setting value to the device via execute and reports a fixed TRUE instead of
 * reading the reply.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetAudioRequest extends HisiBaseTask<Boolean> {

    public SetAudioRequest(Context context,
            callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // The body is never examined, so null, empty or any other text all give TRUE.
        return Boolean.TRUE;
    }

    public void sendAudio(String value) {
        execute(AppConstants.getSetAudioUrl(context, value));
    }
}
