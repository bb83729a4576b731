/*
 * Sends one string argument to the device URL built by ApiUrls.withArgFUrl and reports whether the
 * device answered with an OK status.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class ApiBooleanWithArgF extends CardRequestBase<Boolean> {

    public ApiBooleanWithArgF(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parse2(String result) {
        // True only when the reply opens with "0", newline, "OK", newline; a null reply gives
        // false.
        return result != null && result.startsWith("0\nOK\n");
    }

    public void request(String value) {
        // The argument goes only into the URL; a null URL becomes an empty string.
        URL url = ApiUrls.withArgFUrl(context, value);
        getService().getWithOptions(url!= null ? url.toString() : "", ApiBooleanWithArgF.this, false, false, false);
    }
}
