/*
 * Sends the GET built by ApiUrls.powerModeUrl, and parse2 turns the reply's leading status into a
 * Boolean.
 */
package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

/**
 * Puts the recorder back into playback mode, which ends the heartbeat.
 */
public class PowerModeRequest extends CardRequestBase<Boolean> {

    public PowerModeRequest(Context context, callback.ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String result) {
        // Success needs the full header including its trailing newline, so a bare "0\nOK" without
        // the newline gives false.
        return result != null && result.startsWith("0\nOK\n");
    }

    public void fetchPowerMode() {
        URL url = ApiUrls.powerModeUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
