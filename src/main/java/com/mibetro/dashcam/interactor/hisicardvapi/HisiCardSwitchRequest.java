/*
 * Sends the switch command that AppConstants.sendSwitchCommand builds for a request id through the
 * inherited execute; parseResult discards whatever the reply holds and always yields true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

public class HisiCardSwitchRequest extends HisiBaseTask<Boolean> {

    public HisiCardSwitchRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String response) {
        return true;
    }

    public void sendCommand(String requestId) {
        execute(AppConstants.sendSwitchCommand(context, requestId));
    }
}
