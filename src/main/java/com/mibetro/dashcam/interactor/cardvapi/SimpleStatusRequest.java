/*
 * Requests the simple-status URL and reports true only when the reply is non-empty and starts with
 * a "0" line followed by an "OK" line.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.text.TextUtils;

import java.net.URL;

import com.mibetro.dashcam.constants.ApiUrls;

public class SimpleStatusRequest extends CardRequestBase<Boolean> {

    public SimpleStatusRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String jsonString) {
        // TextUtils.isEmpty covers both null and "", so neither reaches startsWith; both give
        // false.
        return !TextUtils.isEmpty(jsonString) && jsonString.startsWith("0\nOK\n");
    }

    public void checkSimpleStatus() {
        URL url = ApiUrls.simpleStatusUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false,false);
    }
}
