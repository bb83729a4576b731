/*
 * Sends the mode command that AppConstants.sendModeCommand builds for a request id through the
 * inherited execute; parseResult ignores the reply body and always yields true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

public class HisiCardModeRequest extends HisiBaseTask<Boolean> {

    public HisiCardModeRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String response) {
        return true;
    }

    public void sendCommand(String requestId) {
        execute(AppConstants.sendModeCommand(context, requestId));
    }
}
