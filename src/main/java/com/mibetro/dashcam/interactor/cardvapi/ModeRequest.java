/*
 * Sends the GET built by ApiUrls.videoModeUrl, and parse2 reports success from the status at the
 * start of the reply.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

/**
 * Switches the recorder into video mode.
 */
public class ModeRequest extends CardRequestBase<Boolean> {

    public ModeRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String result) {
        // Uses startsWith, so a success header followed by extra lines still counts as true. A
        // null reply gives false.
        return result != null && result.startsWith("0\nOK\n");
    }

    public void request() {
        URL url = ApiUrls.videoModeUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
