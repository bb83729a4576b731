package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Switches the camera into video (recording) mode. True when the reply starts with the "0\nOK" status.
 */
public class SetVideoModeRequest extends CardRequestBase<Boolean> {

    public SetVideoModeRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void fetchMode() {
        URL url = ApiUrls.videoModeUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
