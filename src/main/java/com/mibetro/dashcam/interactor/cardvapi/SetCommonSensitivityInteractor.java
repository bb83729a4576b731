/*
 * Sends a sensitivity value to the URL built by ApiUrls.commonSensitivityUrl and reports whether
 * the device answered with an OK status.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class SetCommonSensitivityInteractor extends CardRequestBase<Boolean> {


    public SetCommonSensitivityInteractor(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context,responseCallback);
    }

    @Override
    public Boolean parse2(String result) {
        // Any body starting with the "0" then "OK" lines is success, whatever follows; null is
        // false.
        return result != null && result.startsWith("0\nOK\n");
    }

    public void request(String value) {
        URL url = ApiUrls.commonSensitivityUrl(context, value);
        // A null URL is requested as an empty string.
        getService().getWithOptions(url!= null ? url.toString() : "", SetCommonSensitivityInteractor.this, false,false, false);
    }
}
