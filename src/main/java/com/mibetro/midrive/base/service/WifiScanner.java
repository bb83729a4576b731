/*
 * Runs a Wi-Fi scan and hands its results to a callback when AppWifiManager reports them, or null
 * after 15 seconds, whichever comes first. startScan registers this object as a listener, starts
 * the platform scan and arms a delayed message on the main looper. deliverResults cancels that
 * message and unregisters before calling the callback, so either path ends the scan.
 */
package com.mibetro.midrive.base.service;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import callback.Consumer2;

public class WifiScanner implements AppWifiManager.ScanResultListener {
    private static final long scanTimeoutMillis = 15000L;

    private AppWifiManager appWifiManager;
    private WifiManager wifiManager;
    private ScanTimeoutHandler timeoutHandler;
    private Consumer2<List<ScanResult>> resultCallback;

    public WifiScanner(AppWifiManager appWifiManager, Consumer2<List<ScanResult>> resultCallback) {
        this.appWifiManager = appWifiManager;
        wifiManager = appWifiManager.getWifiManager();
        this.resultCallback = resultCallback;
        timeoutHandler = new ScanTimeoutHandler(Looper.getMainLooper());
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        deliverResults(results);
    }

    public void deliverResults(List<ScanResult> results) {
        timeoutHandler.removeMessages(0);
        appWifiManager.removeScanResultListener(this);
        try {
            resultCallback.accept(results);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startScan() {
        appWifiManager.addScanResultListener(this);
        wifiManager.startScan();
        timeoutHandler.removeMessages(0);
        // Calling startScan again restarts the 15-second window instead of adding a second
        // timeout.
        timeoutHandler.sendEmptyMessageDelayed(0, scanTimeoutMillis);
    }

    private class ScanTimeoutHandler extends Handler {

        public ScanTimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // A timeout delivers null, so the callback must handle a null list.
            deliverResults(null);
        }
    }
}
