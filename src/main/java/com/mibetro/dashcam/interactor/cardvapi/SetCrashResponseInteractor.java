/*
 * Sends a crash-response setting to the URL built by ApiUrls.crashResponseUrl and reports through
 * the callback whether the device replied OK.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class SetCrashResponseInteractor extends CardRequestBase<Boolean> {


    public SetCrashResponseInteractor(Context context, callback.ResponseCallback2<Boolean> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Boolean parse2(String result) {
        // Only the leading status lines are checked; a null body reads as failure.
        return result != null && result.startsWith("0\nOK\n");
    }

    public void request(String value) {
        URL url = ApiUrls.crashResponseUrl(context, value);
        // The value goes into the URL only; a null URL becomes an empty string.
        getService().getWithOptions(url!= null ? url.toString() : "", SetCrashResponseInteractor.this, false,false, false);
    }
}
