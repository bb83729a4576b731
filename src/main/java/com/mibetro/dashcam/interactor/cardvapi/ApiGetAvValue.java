/*
 * Reads the device's Camera.Preview.RTSP.av setting and hands it to the callback as an Integer, or
 * null when the reply is not OK or the value cannot be read.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

public class ApiGetAvValue extends CardRequestBase {

    public ApiGetAvValue(Context context, callback.ResponseCallback2<Integer> responseCallback) {
        super(context, responseCallback);
    }

    @Override
    public Integer parse2(String result) {
        if (!TextUtils.isEmpty(result) && result.startsWith("0\nOK\n")) {
            try {
                // The value is the text after "Camera.Preview.RTSP.av=" up to the next line
                // separator, e.g. "0\nOK\nCamera.Preview.RTSP.av=2\n" gives 2 where the separator
                // is "\n"; a missing key or non-number is caught and falls through to null.
                return Integer.valueOf(result.split("Camera.Preview.RTSP.av=")[1]
                        .split(System.getProperty("line.separator"))[0]);
            } catch (Exception e) {
            }
        }
        // AvUrlCallback treats this null as a failed request.
        return null;
    }

    public void request() {
        URL url = ApiUrls.avValueUrl(context);
        getService().getWithOptions(url!= null ? url.toString() : "", ApiGetAvValue.this, false, false, false);
    }
}
