/*
 * Requests the retry-status URL through requestAdvanced with its own retry policy and reports true
 * only for a reply beginning with the lines "0" and "OK".
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.midrive.volley.DefaultRetryPolicy;

import java.net.URL;

import com.mibetro.dashcam.constants.ApiUrls;

public class RetryStatusRequest extends CardRequestBase<Boolean> {

    public RetryStatusRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String jsonString) {
        return jsonString != null && jsonString.startsWith("0\nOK\n");
    }

    public void checkStatusWithRetry() {
        URL url = ApiUrls.retryStatusUrl(context);
        // Unlike the other requests here, this one goes through requestAdvanced with a
        // DefaultRetryPolicy built from 90000, 0 and 1f.
        getService().requestAdvanced(url != null ? url.toString() : "", this, false, false, false, new DefaultRetryPolicy(90000, 0, 1f));
    }
}
