// Stands for the BLE library's login-connect callback.
package com.xiaomi.miot.core.bluetooth.ble.callback;

public interface ConnectCallback {
    void onConnectSuccess();

    void onConnectFailure(int code);

    void onVerifySuccess();

    void onVerifyFailure(int code);
}
