/*
 * Sends a power-flag value in the URL that AppConstants builds. Any reply, even a null or empty
 * one, is reported as true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetPowerFlag extends HisiBaseTask<Boolean> {

    public SetPowerFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String value) {
        execute(AppConstants.setPowerFlagUrl(context, value));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
