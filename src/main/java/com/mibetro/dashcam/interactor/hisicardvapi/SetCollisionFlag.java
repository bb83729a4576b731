/*
 * Passes a collision-flag value to the device in the URL that AppConstants builds. parseResult
 * treats any reply, even a null or empty one, as success.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetCollisionFlag extends HisiBaseTask<Boolean> {

    public SetCollisionFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String value) {
        execute(AppConstants.setCollisionFlagUrl(context, value));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
