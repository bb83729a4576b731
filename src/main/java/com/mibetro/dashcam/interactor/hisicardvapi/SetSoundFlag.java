/*
 * Sends a sound-flag value through either the primary or the secondary URL builder. Both paths
 * share a parser that returns true for any reply, so neither path confirms the setting from the
 * body.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetSoundFlag extends HisiBaseTask<Boolean> {

    public SetSoundFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String value) {
        execute(AppConstants.setSoundFlagUrl(context, value));
    }

    public void sendSecondary(String value) {
        execute(AppConstants.setSoundFlagSecondaryUrl(context, value));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
