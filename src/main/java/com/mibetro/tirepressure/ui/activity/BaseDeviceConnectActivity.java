/*
 * Adds to the device activity a BleConnectManager obtained in onCreate for the resolved device id
 * and connect key. sendData forwards requests through it. disconnect releases it and clears the
 * reference, so a second call does nothing.
 */
package com.mibetro.tirepressure.ui.activity;

import android.os.Bundle;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.tirepressure.manager.BleConnectManager;

public class BaseDeviceConnectActivity extends BaseDeviceActivity {
    private BleConnectManager connectManager;

    public void disconnect() {
        if (this.connectManager != null) {
            AppLogger.debugTag("BaseDeviceConnectActivity", "disconnct ");
            this.connectManager.release();
            this.connectManager = null;
        }
    }

    public void sendData(byte[] data, BleConnectManager.BleResponseHandler<byte[]> bleResponseHandler) {
        // Calling this after disconnect throws NullPointerException, because the manager is not
        // re-obtained.
        this.connectManager.sendRequest(data, bleResponseHandler);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppLogger.debugTag("BaseDeviceConnectActivity", " onCreate");
        this.connectManager = BleConnectManager.getInstance(this, getCurrentDeviceId(), getConnectKey());
    }
}
