/*
 * Sends a flag command to the camera and reports a Boolean that is true only when the reply starts
 * with "0\nOK\n"; any other text gives false.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

public class CardFlagRequest extends CardRequestBase<Boolean> {

    public CardFlagRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String str) {
        return str != null && str.startsWith("0\nOK\n");
    }

    public void request(String flag) {
        URL url;
        // If ApiUrls gives no URL, an empty string is still passed to the service.
        url = ApiUrls.getFlagCommandUrl(context, flag);
        getService().getWithOptions(url==null?"":url.toString(), this, false, false, false);
    }
}
