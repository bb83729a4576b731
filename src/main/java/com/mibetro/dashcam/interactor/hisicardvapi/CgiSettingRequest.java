package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * One setting whose CGI and key the caller names, e.g. send("setbatteryprotection.cgi", "level",
 * value). onResponse(true) after ResultCode "0".
 */
public class CgiSettingRequest extends HisiBaseTask<Boolean> {

    public CgiSettingRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send(String cgi, String key, String value) {
        execute(AppConstants.setValueUrl(context, cgi, key, value));
    }
}
