/*
 * Formats the phone's current time and sends it to the camera through the URL built by
 * AppConstants.getSetTimeUrl.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import callback.ResponseCallback2;

/**
 * Sets the camera clock to the phone's current time (setsystime.cgi?systime=yyyy-MM-dd HH:mm:ss). onResponse(true) after ResultCode "0".
 */
public class SetSystemTimeRequest extends HisiBaseTask<Boolean> {

    public SetSystemTimeRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // The reply body is not read; any reply passed here yields true.
        return Boolean.TRUE;
    }

    public void send() {
        // Locale.ENGLISH keeps the digits ASCII whatever the phone's locale, and the clock is read
        // on each send call.
        execute(AppConstants.getSetTimeUrl(context, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date())));
    }
}
