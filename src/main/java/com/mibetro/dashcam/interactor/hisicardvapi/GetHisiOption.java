/*
 * Sends a request to the option URL from AppConstants and does not inspect the reply body.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class GetHisiOption extends HisiBaseTask<Boolean> {

    public GetHisiOption(Context context, final callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public void send() {
        execute(AppConstants.getHisiOptionUrl(context));
    }

    @Override
    public Boolean parseResult(String responseString) {
        // Every body, including null or empty, reports true.
        return true;
    }
}
