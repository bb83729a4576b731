package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Restores the camera's factory settings (cmd=reset). True when the reply starts with the "0\nOK" status.
 */
public class ExactOkNoArgRequest extends CardRequestBase<Boolean> {

    public ExactOkNoArgRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void requestExactOkNoArg() {
        URL url = ApiUrls.resetUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
