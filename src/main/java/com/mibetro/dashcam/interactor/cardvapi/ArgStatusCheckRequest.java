/*
 * Sends a request to the status URL built from one argument and reports true only when the reply
 * begins with a "0" line and an "OK" line.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.constants.ApiUrls;

public class ArgStatusCheckRequest extends CardRequestBase<Boolean> {

    public ArgStatusCheckRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String jsonString) {
        // The check is a prefix test, so trailing lines after "OK" do not change the result; null
        // gives false.
        return jsonString != null && jsonString.startsWith("0\nOK\n");
    }

    public void checkStatusWithArg(String arg) {
        URL url = ApiUrls.statusWithArgUrl(context, arg);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false,false);
    }
}
