/*
 * Sends the park option's enable value to the dashcam and reports, as a Boolean, whether the reply
 * carried the success prefix.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class SetParkOption extends CardRequestBase<Boolean> {
    public SetParkOption(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    /**
     * Returns true only for a non-null reply starting with "0\nOK\n"; null or any other reply
     * gives false.
     */
    @Override
    public Boolean parse2(String response) {
        return response != null && response.startsWith("0\nOK\n");
    }

    /**
     * If ApiUrls.buildSetParkOptionUrl returns null, an empty string is sent instead.
     */
    public void request(String enable) {
        URL url = ApiUrls.buildSetParkOptionUrl(context, enable);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
