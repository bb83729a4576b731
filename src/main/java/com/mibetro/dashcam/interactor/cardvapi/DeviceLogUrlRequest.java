package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Asks the camera to pack its log and returns the device path of the packed file (fetched over HTTP from the same host). The value comes from the "KEY=value" line of a "0\nOK" reply; any other reply gives null.
 */
public class DeviceLogUrlRequest extends CardRequestBase<String> {

    public DeviceLogUrlRequest(Context context, ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parse2(String response) {
        return ApiUrls.valueOf(response, ApiUrls.DEVICE_LOG_PATH_KEY);
    }

    public void request() {
        URL url = ApiUrls.deviceLogUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
