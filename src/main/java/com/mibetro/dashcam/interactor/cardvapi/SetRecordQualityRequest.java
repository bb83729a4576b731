package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Changes the recording quality. Sent as cmd=set with property {@link ApiUrls#PROP_REC_QUALITY}; true when the reply starts with the
 * "0\nOK" status.
 */
public class SetRecordQualityRequest extends CardRequestBase<Boolean> {

    public SetRecordQualityRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void setOption(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_REC_QUALITY, value));
    }

    public void request(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_REC_QUALITY, value));
    }

    private void send(URL url) {
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
