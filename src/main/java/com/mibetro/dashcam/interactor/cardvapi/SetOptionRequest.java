package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

/**
 * Sends one bare command named by the caller, e.g. {@link ApiUrls#CANCEL_OTA_CGI}. True when the reply starts with the "0\nOK" status.
 */
public class SetOptionRequest extends CardRequestBase<Boolean> {

    public SetOptionRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void setOption(String command) {
        URL url = ApiUrls.commandUrl(context, command);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
