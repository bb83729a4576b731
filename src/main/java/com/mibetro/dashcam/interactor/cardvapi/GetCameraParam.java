/*
 * Asks the dashcam for one camera parameter and returns the text of the ApiUrls.KEY_CAMERA_PARAM
 * line. It returns null when the reply lacks the "0\nOK\n" success prefix or the key.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class GetCameraParam extends CardRequestBase<String> {
    public GetCameraParam(Context context, callback.ResponseCallback2<String> callback) {
        super(context, callback);
    }

    /**
     * The value is the text after the first "KEY=" up to the next line separator. A missing key
     * makes index [1] throw; that is caught here and gives null.
     */
    @Override
    public String parse2(String response) {
        if (response != null && response.startsWith("0\nOK\n")) {
            try {
                return response.split(ApiUrls.KEY_CAMERA_PARAM + "=")[1].split(System.getProperty("line.separator"))[0];
            } catch (Exception ea) {
                return null;
            }

        }

        return null;
    }

    public void request() {
        URL url = ApiUrls.buildCameraParamUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
