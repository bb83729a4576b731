/*
 * Sends an ssid and encryption pair, in that argument order, to the AppConstants URL builder and
 * execute; the parsed result is always TRUE.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetPairRequest extends HisiBaseTask<Boolean> {

    public SetPairRequest(Context context,
            callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply body is ignored, so null or empty text still gives TRUE.
        return Boolean.TRUE;
    }

    public void sendPair(String ssid, String encryption) {
        execute(AppConstants.getSetPairUrl(context, ssid, encryption));
    }
}
