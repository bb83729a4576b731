/*
 * Sends the value command that AppConstants.sendValueCommand builds for a request id through the
 * inherited execute; parseResult ignores the reply body and always yields true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

public class HisiCardValueRequest extends HisiBaseTask<Boolean> {

    public HisiCardValueRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String response) {
        return true;
    }

    public void sendCommand(String requestId) {
        execute(AppConstants.sendValueCommand(context, requestId));
    }
}
