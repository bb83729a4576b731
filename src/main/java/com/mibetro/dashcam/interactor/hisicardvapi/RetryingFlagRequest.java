/*
 * Sends one argument-free command through loadDataLong with a policy built from 90 * 1000, 0 and
 * 1f, and maps any reply to true.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.midrive.volley.DefaultRetryPolicy;
import callback.ResponseCallback2;

public class RetryingFlagRequest extends HisiBaseTask<Boolean> {


    public RetryingFlagRequest(Context context, ResponseCallback2<Boolean> responseCallback2) {
        super(context, responseCallback2);
    }

    /**
     * The body is ignored; true only marks that a reply arrived.
     */
    @Override
    public Boolean parseResult(String jsonStr) {
        return true;
    }

    public void sendFlag() {
        loadDataLong(AppConstants.buildRetryingFlagUrl(context), new DefaultRetryPolicy(90 * 1000, 0, 1f));
    }
}
