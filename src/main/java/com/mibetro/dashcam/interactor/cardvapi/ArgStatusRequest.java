/*
 * Sends a request to the check-status URL built from one argument and reports true only when the
 * reply opens with the lines "0" and "OK".
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.constants.ApiUrls;

public class ArgStatusRequest extends CardRequestBase<Boolean> {

    public ArgStatusRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String jsonString) {
        return jsonString != null && jsonString.startsWith("0\nOK\n");
    }

    public void checkStatus(String arg) {
        URL url = ApiUrls.checkStatusUrl(context, arg);
        // A null URL is sent as an empty string rather than skipping the request.
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false,false);
    }
}
