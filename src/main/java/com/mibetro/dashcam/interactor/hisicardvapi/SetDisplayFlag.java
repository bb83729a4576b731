/*
 * Sends a display-flag switch code in the URL that AppConstants builds. The reply is never read,
 * and parseResult returns true even for a null or empty body.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetDisplayFlag extends HisiBaseTask<Boolean> {

    public SetDisplayFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String switchCode) {
        execute(AppConstants.setDisplayFlagUrl(context, switchCode));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
