/*
 * Sends either of two setting changes through one task. Each method builds a setValueUrl with its
 * own CGI and key and passes it to execute, and parseResult returns true without reading the body.
 */
package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Two related settings: in-car (internal) camera recording (setinternalrecord.cgi?
 * internal_record_enable=) and the screen mode (setscreenmode.cgi?screen_mode=). onResponse(true)
 * after ResultCode "0".
 */
public class RecordScreenSettingRequest extends HisiBaseTask<Boolean> {

    public RecordScreenSettingRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void sendInternalRecord(String value) {
        // Both methods share the one callback, so a caller that sends both cannot tell from the
        // Boolean which request answered.
        execute(AppConstants.setValueUrl(context, "setinternalrecord", "internal_record_enable", value));
    }

    public void sendScreenMode(String value) {
        execute(AppConstants.setValueUrl(context, "setscreenmode", "screen_mode", value));
    }
}
