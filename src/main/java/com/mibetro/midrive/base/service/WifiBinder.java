/*
 * Turns WiFi on and reports the outcome once through a Consumer2<Boolean>. start either finishes
 * with true when WiFi is already on, or registers as a state listener, asks the system WifiManager
 * to enable WiFi and arms a 15-second timeout on the main looper. Whichever comes first,
 * onWifiEnabled or the timeout, calls finish, which cancels the timer, unregisters the listener
 * and then invokes the callback.
 */
package com.mibetro.midrive.base.service;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import callback.Consumer2;

public class WifiBinder implements AppWifiManager.WifiStateListener {
    /**
     * Time in milliseconds to wait for WiFi to come on before reporting false.
     */
    private static final long TIMEOUT_MS = 15000;

    private AppWifiManager appWifiManager;

    private WifiManager systemWifiManager;

    private Consumer2<Boolean> callback;

    private TimeoutHandler timeoutHandler;

    public WifiBinder(AppWifiManager appWifiManager, Consumer2<Boolean> callback) {

        this.appWifiManager = appWifiManager;
        this.systemWifiManager = appWifiManager.getWifiManager();
        this.callback = callback;
        timeoutHandler = new TimeoutHandler(Looper.getMainLooper());
    }

    @Override
    public void onWifiEnabled() {
        finish(true);
    }

    public void finish(boolean success) {
        timeoutHandler.removeMessages(0);
        appWifiManager.removeWifiStateListener(this);

        try {
            // Exceptions from the callback are caught and printed, after the timer and listener
            // cleanup has already run.
            callback.accept(success);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearCallback() {
        callback = null;
    }

    public void start() {
        if (!appWifiManager.isWifiEnabled()) {
            appWifiManager.addWifiStateListener(this);
            systemWifiManager.setWifiEnabled(true);
            // Clears any pending timeout first, so repeated start calls leave only one scheduled.
            timeoutHandler.removeMessages(0);
            timeoutHandler.sendEmptyMessageDelayed(0, TIMEOUT_MS);
        } else {
            finish(true);
        }
    }

    /**
     * Any message it receives, here only the delayed message 0, ends the wait with false.
     */
    private class TimeoutHandler extends Handler {

        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            finish(false);
        }

    }

}
