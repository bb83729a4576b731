package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Changes the video resolution (and frame rate). Sent as cmd=set with property {@link ApiUrls#PROP_VIDEO_RES}; true when the reply starts with the
 * "0\nOK" status.
 */
public class SetVideoResolutionRequest extends CardRequestBase<Boolean> {

    public SetVideoResolutionRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void setOption(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_VIDEO_RES, value));
    }

    public void request(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_VIDEO_RES, value));
    }

    private void send(URL url) {
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
