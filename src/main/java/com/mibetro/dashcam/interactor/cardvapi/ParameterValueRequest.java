/*
 * Fetches the URL built by ApiUrls.parameterValueUrl and extracts a single value from the reply as
 * a String.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

/**
 * Reads the back camera value ("ON"/"OFF") from a VALUE_KEY line; null when the reply has none.
 */
public class ParameterValueRequest extends CardRequestBase<String> {

    public ParameterValueRequest(Context context, callback.ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parse2(String result) {
        if (result != null && result.startsWith("0\nOK\n") && result.contains(ApiUrls.VALUE_KEY + "=")) {
            // Takes the text after the first VALUE_KEY= up to the end of that line. For example,
            // "0\nOK\n" + VALUE_KEY + "=ON\n" splits to "ON\n" and then to "ON".
            return result.split(ApiUrls.VALUE_KEY + "=")[1].split("\n")[0].trim();
        }
        return null;
    }

    public void requestParameterValue() {
        URL url = ApiUrls.parameterValueUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
