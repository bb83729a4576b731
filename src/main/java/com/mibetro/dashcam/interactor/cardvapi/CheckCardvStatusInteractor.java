/*
 * Reads one device status value, stored under the key ApiUrls.cardvStatusKey, and hands it to the
 * callback as raw text, or null when it cannot be read.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class CheckCardvStatusInteractor extends CardRequestBase<String> {

    public CheckCardvStatusInteractor(Context context, callback.ResponseCallback2<String> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public String parse2(String result) {
        try {
            if (result != null && result.startsWith("0\nOK\n")) {
                // Takes the text between "<key>=" and the next line separator, e.g. "<key>=abc\n"
                // gives "abc"; a missing key raises an index error caught below.
                return result.split(ApiUrls.cardvStatusKey + "=")[1].split(System.getProperty("line.separator"))[0];
            }
        } catch (Exception ignore) {

        }
        // Null covers a null body, a non-OK status and a missing key alike.
        return null;
    }

    public void request() {
        URL url = ApiUrls.cardvStatusUrl(context);
        getService().getWithOptions(url!= null ? url.toString() : "", CheckCardvStatusInteractor.this, false, false, false);
    }

}
