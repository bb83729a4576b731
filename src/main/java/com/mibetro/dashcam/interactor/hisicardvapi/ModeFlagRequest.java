/*
 * Pushes a mode flag value to the device via execute on the URL that AppConstants builds from it,
 * ignoring the reply content.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class ModeFlagRequest extends HisiBaseTask<Boolean> {

    public ModeFlagRequest(Context context,
            callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void sendModeFlag(String value) {
        execute(AppConstants.getModeFlagUrl(context, value));
    }

    @Override
    public Boolean parseResult(String result) {
        // Returns TRUE for every body, null and empty included, so the result carries nothing from
        // the device's reply.
        return Boolean.TRUE;
    }
}
