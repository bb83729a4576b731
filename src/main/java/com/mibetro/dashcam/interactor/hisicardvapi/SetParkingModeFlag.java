/*
 * Sends a parking-mode value in the URL that AppConstants builds. parseResult returns true without
 * reading the body, so the device's answer is not confirmed.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetParkingModeFlag extends HisiBaseTask<Boolean> {

    public SetParkingModeFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String mode) {
        execute(AppConstants.setParkingModeFlagUrl(context, mode));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
