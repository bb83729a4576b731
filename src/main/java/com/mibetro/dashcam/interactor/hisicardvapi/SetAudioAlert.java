/*
 * Sends an audio-alert value to the device through one of two URL forms, and reports true whatever
 * comes back.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetAudioAlert extends HisiBaseTask<Boolean> {

    public SetAudioAlert(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String audioAlert) {
        // send() always uses the old-interface URL. Callers that need the other form must call
        // sendWithFlag with false.
        sendWithFlag(audioAlert,true);
    }

    public void sendWithFlag(String audioAlert, boolean isOldInterface) {
        if (isOldInterface) {
            execute(AppConstants.setAudioAlertUrl(context, audioAlert));
        } else {
            execute(AppConstants.setAudioAlertNewInterfaceUrl(context, audioAlert));
        }
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
