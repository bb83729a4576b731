/*
 * Sends a sensor-flag switch value in the URL that AppConstants builds. parseResult ignores the
 * body and returns true, even for a null or empty reply.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetSensorFlag extends HisiBaseTask<Boolean> {

    public SetSensorFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String switchCheck) {
        execute(AppConstants.setSensorFlagUrl(context, switchCheck));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
