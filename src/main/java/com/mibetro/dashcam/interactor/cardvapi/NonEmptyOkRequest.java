package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Changes the camera's Wi-Fi password ({@link ApiUrls#PROP_WIFI_KEY}). An empty password is not
 * sent, and a reply without the "0\nOK" status is reported through onError, so onResponse always
 * means the camera took the new password.
 */
public class NonEmptyOkRequest extends CardRequestBase<Boolean> {

    public NonEmptyOkRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    @Override
    public void onResponse(String str) {
        if (isAborted()) {
            return;
        }
        if (!ApiUrls.isOk(str)) {
            onFailure(-1, errorMessage);
            return;
        }
        super.onResponse(str);
    }

    public void requestNonEmptyOk(String password) {
        if (TextUtils.isEmpty(password)) {
            onFailure(-1, errorMessage);
            return;
        }
        URL url = ApiUrls.setPropertyUrl(context, ApiUrls.PROP_WIFI_KEY, password);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
