/*
 * Sends a parameterless GET to the device URL built by ApiUrls.booleanUrl and reports, through the
 * callback given to CardRequestBase, whether the device accepted it.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class ApiBooleanNoArg extends CardRequestBase<Boolean> {

    public ApiBooleanNoArg(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parse2(String result) {
        // Success means the body starts with a "0" status line followed by "OK"; a null body
        // counts as false.
        return result != null && result.startsWith("0\nOK\n");
    }

    public void request() {
        URL url = ApiUrls.booleanUrl(context);
        // A null URL is passed on as an empty string.
        getService().getWithOptions(url!= null ? url.toString() : "", ApiBooleanNoArg.this, false, false, false);
    }

}
