/*
 * Builds a GPS sync URL from the action string, sends it as a GET, and maps the reply to a
 * Boolean.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

/**
 * Starts or stops the GPS track sync ("Start"/"Stop"); any reply counts as success.
 */
public class NonNullRequest extends CardRequestBase<Boolean> {

    public NonNullRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String result) {
        // The reply body is never checked, so only a null reply counts as failure. An error status
        // from the camera still gives true.
        return result != null;
    }

    public void requestNonNull(String action) {
        URL url = ApiUrls.gpsSyncUrl(context, action);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
