package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Tells the camera to stop its RTSP live stream before the app lets go of the connection. True when the reply starts with the "0\nOK" status.
 */
public class ExitRtspRequest extends CardRequestBase<Boolean> {

    public ExitRtspRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void send() {
        URL url = ApiUrls.exitRtspUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
