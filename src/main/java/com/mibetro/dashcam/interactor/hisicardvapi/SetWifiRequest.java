/*
 * Sends a Wi-Fi setting value to the device through execute on the AppConstants URL and reports
 * TRUE without reading the reply.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetWifiRequest extends HisiBaseTask<Boolean> {

    public SetWifiRequest(Context context,
            callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // Any body, null and empty included, yields TRUE; the reply content plays no part.
        return Boolean.TRUE;
    }

    public void sendWifi(String value) {
        execute(AppConstants.getSetWifiUrl(context, value));
    }
}
