package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Turns the forward collision warning on or off. Sent as cmd=set with property {@link ApiUrls#PROP_FCWS}; true when the reply starts with the
 * "0\nOK" status.
 */
public class SetFcwsRequest extends CardRequestBase<Boolean> {

    public SetFcwsRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void setOption(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_FCWS, value));
    }

    public void request(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_FCWS, value));
    }

    private void send(URL url) {
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
