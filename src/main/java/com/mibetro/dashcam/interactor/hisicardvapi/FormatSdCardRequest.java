/*
 * Formats the SD card: send calls execute with the format URL built for type "1", and parseResult
 * ignores the body.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Formats the camera's SD card (sdformat.cgi?type=1). onResponse(true) after ResultCode "0".
 */
public class FormatSdCardRequest extends HisiBaseTask<Boolean> {

    public FormatSdCardRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        // Constant true, whatever the result text is, even empty or null.
        return Boolean.TRUE;
    }

    public void send() {
        execute(AppConstants.formatCardUrl(context, "1"));
    }
}
