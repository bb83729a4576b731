package com.mibetro.dashcam.interactor.hisicardvapi;

import android.content.Context;

import com.mibetro.dashcam.constants.AppConstants;

import callback.ResponseCallback2;

/**
 * Turns recording and network streaming on or off. Every reply with ResultCode "0" counts as
 * success.
 */
public class HisiStreamControl extends HisiBaseTask<Boolean> {

    public HisiStreamControl(Context context, ResponseCallback2<Boolean> callback) {
        super(context, callback);
    }

    public static String getDeviceAddress() {
        // Fixed address passed as the stream target by both stream on and stream off, so the two
        // calls always name the same target.
        return "192.168.1.15";
    }

    public void disableRecording() {
        execute(AppConstants.buildRecording(context, false));
    }

    public void disableStreamOverNetwork() {
        execute(AppConstants.buildStreamOverNetwork(context, false, getDeviceAddress()));
    }

    public void enableRecording() {
        execute(AppConstants.buildRecording(context, true));
    }

    public void enableStreamOverNetwork() {
        execute(AppConstants.buildStreamOverNetwork(context, true, getDeviceAddress()));
    }

    /**
     * The reply body is ignored and TRUE is always returned.
     */
    @Override
    public Boolean parseResult(String result) {
        return Boolean.TRUE;
    }

}
