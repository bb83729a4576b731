/*
 * Sends the triple command, which AppConstants.sendTripleCommand builds from a request id plus two
 * further values, through the inherited execute; parseResult discards the reply and always returns
 * true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

public class HisiCardTripleRequest extends HisiBaseTask<Boolean> {

    public HisiCardTripleRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String response) {
        return true;
    }

    public void sendCommand(String requestId, String value2, String value3) {
        execute(AppConstants.sendTripleCommand(context, requestId, value2, value3));
    }
}
