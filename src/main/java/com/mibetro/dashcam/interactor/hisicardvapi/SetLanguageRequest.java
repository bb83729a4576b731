/*
 * Sends a language value to the device through execute on the AppConstants URL and reports TRUE
 * without reading the reply.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

public class SetLanguageRequest extends HisiBaseTask<Boolean> {

    public SetLanguageRequest(Context context,
            callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // Any body, null and empty included, yields TRUE; the reply content is never inspected.
        return Boolean.TRUE;
    }

    public void sendLanguage(String value) {
        execute(AppConstants.getSetLanguageUrl(context, value));
    }
}
