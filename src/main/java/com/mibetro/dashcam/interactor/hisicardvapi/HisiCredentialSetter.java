/*
 * applyCredentials sends the path and name through the request AppConstants.buildFileRequest
 * builds, and is the only shown call that passes a RetryPolicy, so requestData takes the
 * requestAdvanced branch; the reply body is ignored.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.midrive.volley.DefaultRetryPolicy;

import callback.ResponseCallback2;

public class HisiCredentialSetter extends HisiBaseTask<Boolean> {

    public HisiCredentialSetter(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void applyCredentials(String path, String name) {
        subscribeRequest(AppConstants.buildFileRequest(context, path, name), new DefaultRetryPolicy(40000, 0, 1f));
    }
}
