/*
 * Sends a GPS status string in the URL that AppConstants builds. parseResult returns true whatever
 * the reply holds, so the result carries no confirmation from the device.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetGpsFlag extends HisiBaseTask<Boolean> {

    public SetGpsFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String status) {
        execute(AppConstants.setGpsFlagUrl(context, status));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
