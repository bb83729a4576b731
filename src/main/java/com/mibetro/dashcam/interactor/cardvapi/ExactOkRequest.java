/*
 * Sends one GET built by ApiUrls.exactOkUrl, and parse2 turns the camera's reply text into the
 * Boolean result.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

/**
 * Leaves playback; true only for a reply that is exactly the success header.
 */
public class ExactOkRequest extends CardRequestBase<Boolean> {

    public ExactOkRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String result) {
        // The reply must match exactly, so any text after the header, such as a key=value line,
        // gives false. A null reply also gives false, because equals is called on the literal.
        return "0\nOK\n".equals(result);
    }

    public void requestExactOk() {
        URL url = ApiUrls.exactOkUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
