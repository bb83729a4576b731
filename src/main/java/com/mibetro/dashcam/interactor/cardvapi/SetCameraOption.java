/*
 * Sends a camera option index to the dashcam and reports, as a Boolean, whether the reply carried
 * the success prefix.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class SetCameraOption extends CardRequestBase<Boolean> {
    public SetCameraOption(Context context, callback.ResponseCallback2<Boolean> callback) {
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
     * If ApiUrls.buildSetCameraOptionUrl returns null, an empty string is sent instead.
     */
    public void request(String index) {
        URL url = ApiUrls.buildSetCameraOptionUrl(context, index);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
