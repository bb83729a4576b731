package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Reads the camera's Wi-Fi password. The value comes from the "KEY=value" line of a "0\nOK" reply; any other reply gives null.
 */
public class PropertyRequest extends CardRequestBase<String> {

    public PropertyRequest(Context context, ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parse2(String response) {
        return ApiUrls.valueOf(response, ApiUrls.PROP_WIFI_KEY);
    }

    public void fetchProperty() {
        URL url = ApiUrls.getPropertyUrl(context, ApiUrls.PROP_WIFI_KEY);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
