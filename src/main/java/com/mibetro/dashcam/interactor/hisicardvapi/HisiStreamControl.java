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

    /**
     * The stream target: this phone's own address on the route to the camera (found by
     * "connecting" a UDP socket to the camera host, which sends nothing). Stream on and stream off
     * both name it, so the two calls always name the same target. Falls back to 127.0.0.1.
     */
    public static String getDeviceAddress() {
        try (java.net.DatagramSocket socket = new java.net.DatagramSocket()) {
            socket.connect(java.net.InetAddress.getByName(AppConstants.getDefaultDeviceIp()), 80);
            java.net.InetAddress local = socket.getLocalAddress();
            if (local != null && !local.isAnyLocalAddress()) {
                return local.getHostAddress();
            }
        } catch (Exception e) {
        }
        return "127.0.0.1";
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
