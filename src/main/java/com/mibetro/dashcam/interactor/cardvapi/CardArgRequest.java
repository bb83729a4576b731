/*
 * Sends one argument to the camera's command URL and reports true only when the reply text begins
 * with "0\nOK\n"; any other reply gives false.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

public class CardArgRequest extends CardRequestBase<Boolean> {

    public CardArgRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String str) {
        return str != null && str.startsWith("0\nOK\n");
    }

    public void request(String arg) {
        // A null URL from ApiUrls is still sent, as an empty string.
        URL url = ApiUrls.getArgCommandUrl(context, arg);
        getService().getWithOptions(url==null?"":url.toString(), this, false, false, false);
    }
}
