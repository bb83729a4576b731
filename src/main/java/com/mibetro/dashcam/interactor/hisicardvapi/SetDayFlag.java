/*
 * Sends a day-flag switch value in the URL that AppConstants builds. The reply is not read, and
 * parseResult returns true for every body.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetDayFlag extends HisiBaseTask<Boolean> {
    public SetDayFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String switchCheck) {
        execute(AppConstants.setDayFlagUrl(context, switchCheck));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
