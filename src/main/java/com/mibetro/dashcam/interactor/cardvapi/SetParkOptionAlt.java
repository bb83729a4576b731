/*
 * Sends the park enable value through the ApiUrls alternate URL builder and reports success as a
 * Boolean.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class SetParkOptionAlt extends CardRequestBase<Boolean> {
    public SetParkOptionAlt(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    /**
     * Returns true only for a non-null reply that begins with "0\nOK\n"; anything else, including
     * null, gives false.
     */
    @Override
    public Boolean parse2(String response) {
        return response != null && response.startsWith("0\nOK\n");
    }

    /**
     * If buildSetParkOptionAltUrl returns null, an empty string is sent instead.
     */
    public void request(String enable) {
        URL url = ApiUrls.buildSetParkOptionAltUrl(context, enable);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
