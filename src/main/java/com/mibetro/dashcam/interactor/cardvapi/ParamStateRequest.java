package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Changes the speaker volume. Sent as cmd=set with property {@link ApiUrls#PROP_VOLUME}; true when the reply starts with the
 * "0\nOK" status.
 */
public class ParamStateRequest extends CardRequestBase<Boolean> {

    public ParamStateRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void requestParamState(String value) {
        send(ApiUrls.setPropertyUrl(context, ApiUrls.PROP_VOLUME, value));
    }

    private void send(URL url) {
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
