/*
 * Queries one value from the camera and returns the text after VALUE_KEY= on its line, or null.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

import callback.ResponseCallback2;

public class CardValueRequest extends CardRequestBase<String> {
    public CardValueRequest(Context context, ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parse2(String str) {
        if (str != null && str.startsWith("0\nOK\n")) {
            try {
                // Takes the text after the first VALUE_KEY= up to the next line separator; for the
                // reply "0\nOK\n" + VALUE_KEY + "=42\n", with Android's "\n" separator, this gives
                // "42". A missing key throws and yields null.
                return str.split(ApiUrls.VALUE_KEY + "=")[1].split(System.getProperty("line.separator"))[0];
            }catch (Exception e){
                return null;
            }
        }
        return null;
    }

    public void request() {
        URL url = ApiUrls.getValueQueryUrl(context);
        getService().getWithOptions(url==null?"":url.toString(), this, false, false, false);
    }
}
