package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;

/**
 * Keeps the recorder's connection alive. The reply is tied to the screen given as owner when there
 * is one, so it is dropped once that screen is gone.
 */
public class HeartBeatRequest extends CardRequestBase<Boolean> {

    public HeartBeatRequest(Context context, Context owner, callback.ResponseCallback2<Boolean> callback) {
        super(owner != null ? owner : context, callback);
    }

    @Override
    public Boolean parse2(String result) {
        return result != null && result.startsWith("0\nOK\n");
    }

    public void requestHeartbeatOn() {
        URL url = ApiUrls.heartbeatUrl(context);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }
}
