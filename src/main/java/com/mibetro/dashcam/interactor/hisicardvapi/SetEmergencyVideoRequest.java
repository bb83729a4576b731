package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Turns emergency (event) video recording on or off. Sent as setemergencyvideo.cgi?emergency_video_enable=VALUE (the menu field it changes). Reaches
 * onResponse(true) only after ResultCode "0"; the reply body is not read.
 */
public class SetEmergencyVideoRequest extends HisiBaseTask<Boolean> {

    public SetEmergencyVideoRequest(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

    public void send(String value) {
        execute(AppConstants.setValueUrl(context, "setemergencyvideo", "emergency_video_enable", value));
    }
}
