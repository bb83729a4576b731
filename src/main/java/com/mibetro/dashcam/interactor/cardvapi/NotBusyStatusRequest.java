/*
 * Asks the not-busy URL and treats every non-null reply as true except the exact text
 * "709\n???\n".
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.constants.ApiUrls;

public class NotBusyStatusRequest extends CardRequestBase<Boolean> {

    public NotBusyStatusRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String jsonString) {
        // This is an exact match, so "709\n???\nmore" and "0\nOK\n" both give true; only null and
        // that exact reply give false.
        return jsonString != null && !jsonString.equals("709\n???\n");
    }

    public void checkNotBusy() {
        URL url = ApiUrls.notBusyUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false,false);
    }
}
