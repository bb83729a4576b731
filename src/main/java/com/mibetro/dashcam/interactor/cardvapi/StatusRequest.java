package com.mibetro.dashcam.interactor.cardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.ApiUrls;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import callback.ResponseCallback2;

/**
 * Sets the camera clock to the phone's current time (cmd=settime, "yyyy-MM-dd-HH-mm-ss"). True
 * when the reply starts with the "0\nOK" status.
 */
public class StatusRequest extends CardRequestBase<Boolean> {

    public StatusRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parse2(String response) {
        return ApiUrls.isOk(response);
    }

    public void fetchStatus() {
        String now = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(new Date());
        URL url = ApiUrls.setTimeUrl(context, now);
        getService().getWithOptions(url != null ? url.toString() : "", this, false, false, false);
    }

    public void request() {
        fetchStatus();
    }
}
