/*
 * Sends a hex value to the retrying-flag URL with its own retry policy, and treats any reply as
 * success.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.midrive.volley.DefaultRetryPolicy;

public class SetRetryingFlag extends HisiBaseTask<Boolean> {

    public SetRetryingFlag(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send(String hex) {
        // In Volley's argument order, this policy sets a 20000 ms timeout, no retries and a 1.0
        // backoff multiplier.
        subscribeRequest(AppConstants.setRetryingFlagUrl(context, hex), new DefaultRetryPolicy(20000, 0, 1.0f));
    }

    @Override
    public Boolean parseResult(String responseString) {
        return true;
    }
}
