/*
 * Sends a request to the OK URL built from one argument and reports success only when the reply
 * text starts with a "0" line followed by an "OK" line.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.constants.ApiUrls;

public class ArgOkRequest extends CardRequestBase<Boolean> {

    public ArgOkRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String jsonString) {
        return jsonString != null && jsonString.startsWith("0\nOK\n");
    }

    public void checkOkWithArg(String arg) {
        URL url = ApiUrls.okWithArgUrl(context, arg);
        // When ApiUrls returns null the service still receives the call, with an empty string as
        // the URL.
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false,false);
    }
}
