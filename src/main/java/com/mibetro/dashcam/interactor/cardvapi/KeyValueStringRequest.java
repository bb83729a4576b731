/*
 * Requests the value URL and extracts the string stored under ApiUrls.VALUE_KEY from a successful
 * reply, returning null for anything else.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.constants.ApiUrls;

public class KeyValueStringRequest extends CardRequestBase<String> {

    public KeyValueStringRequest(Context context, callback.ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parse2(String jsonString) {
        // Null input or any reply not opening with "0" and "OK" lines gives null without parsing.
        if (jsonString == null || !jsonString.startsWith("0\nOK\n")) {
            return null;
        } else {
            try {
                // Takes the text after the first "VALUE_KEY=" up to the next line separator; a
                // missing key throws on index 1 and ends as null. The key is used as a regex by
                // split.
                return jsonString.split(ApiUrls.VALUE_KEY + "=")[1].split(System.getProperty("line.separator"))[0];
            } catch (Exception e) {
                return null;
            }
        }
    }

    public void fetchValue() {
        URL url = ApiUrls.getValueUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false,false);
    }
}
