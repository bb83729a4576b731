package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Changes the device (voice) language. Sent as cmd=set with property {@link ApiUrls#PROP_LANGUAGE}; true when the reply starts with the
 * "0\nOK" status.
 */
public class OkPrefixRequest extends CardRequestBase<Boolean> {

    public OkPrefixRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void requestOkPrefix(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_LANGUAGE, value));
    }

    public void request(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_LANGUAGE, value));
    }

    private void send(URL url) {
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
