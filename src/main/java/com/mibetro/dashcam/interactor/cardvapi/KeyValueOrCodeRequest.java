/*
 * Sends a request for a value-or-code parameter and turns the reply into a string: the value after
 * a key on success, "703" for that status, otherwise null.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import java.net.URL;

import com.mibetro.dashcam.constants.ApiUrls;

public class KeyValueOrCodeRequest extends CardRequestBase<String> {

    public KeyValueOrCodeRequest(Context context, callback.ResponseCallback2<String> callback) {
        super(context, callback);
    }

    @Override
    public String parse2(String jsonString) {
        // On the "0"/"OK" prefix, returns the text between the first "VALUE_OR_CODE_KEY=" and the
        // next line separator; if the key is missing, split has no second element and the caught
        // exception gives null.
        if (jsonString != null && jsonString.startsWith("0\nOK\n")) {
            try {
                return jsonString.split(ApiUrls.VALUE_OR_CODE_KEY + "=")[1].split(System.getProperty("line.separator"))[0];
            } catch (Exception e) {
                return null;
            }
        } else if (jsonString != null && jsonString.startsWith("703\n")) {
            return "703";
        }
        return null;
    }

    public void fetchValueOrCode(String param) {
        URL url = ApiUrls.valueOrCodeUrl(context, param);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
