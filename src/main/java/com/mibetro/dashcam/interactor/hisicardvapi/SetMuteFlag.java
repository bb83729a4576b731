/*
 * Sends a mute setting for a key and reports true for any reply.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetMuteFlag extends HisiBaseTask<Boolean> {

    public SetMuteFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String key, boolean isEnable) {
        // The URL builder takes the flag before the key, so the two arguments are swapped relative
        // to send()'s own parameters.
        execute(AppConstants.setMuteFlagUrl(context, isEnable, key));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
