package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Changes the G-sensor level. Sent as cmd=set with property {@link ApiUrls#PROP_GSENSOR}; true when the reply starts with the
 * "0\nOK" status.
 */
public class ParamStatusRequest extends CardRequestBase<Boolean> {

    public ParamStatusRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void requestParamStatus(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_GSENSOR, value));
    }

    private void send(URL url) {
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
