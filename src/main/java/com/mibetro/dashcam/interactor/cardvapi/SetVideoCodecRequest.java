package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Changes the video codec (H.264 / H.265). Sent as cmd=set with property {@link ApiUrls#PROP_VIDEO_CODEC}; true when the reply starts with the
 * "0\nOK" status.
 */
public class SetVideoCodecRequest extends CardRequestBase<Boolean> {

    public SetVideoCodecRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void setOption(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_VIDEO_CODEC, value));
    }

    public void request(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_VIDEO_CODEC, value));
    }

    private void send(URL url) {
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
