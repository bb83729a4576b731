package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Reads back the video resolution (it depends on the codec). The value comes from the "KEY=value" line of a "0\nOK" reply; any other reply gives null.
 */
public class StringValueRequest extends CardRequestBase<String> {

    public StringValueRequest(Context context, ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parse2(String response) {
        return ApiUrls.valueOf(response, ApiUrls.PROP_VIDEO_RES);
    }

    public void fetchValue() {
        URL url = ApiUrls.getPropertyUrl(context, ApiUrls.PROP_VIDEO_RES);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
