/*
 * Sends a record mode through the ApiUrls alternate URL builder and reports, as a Boolean, whether
 * the reply began with the success prefix.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class SetRecordOptionAlt extends CardRequestBase<Boolean> {
    public SetRecordOptionAlt(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    /**
     * Returns true only for a non-null reply that begins with "0\nOK\n"; anything else gives
     * false.
     */
    @Override
    public Boolean parse2(String response) {
        return response != null && response.startsWith("0\nOK\n");
    }

    /**
     * If buildSetRecordOptionAltUrl returns null, an empty string is sent instead.
     */
    public void request(String recordMode) {
        URL url = ApiUrls.buildSetRecordOptionAltUrl(context, recordMode);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
