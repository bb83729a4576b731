// Stands for the BLE library's registration callback.
package com.xiaomi.miot.core.bluetooth.ble.callback;

public interface RegisterCallback {
    void onRegisterSuccess(byte[] token);

    void onRegisterFailure(int code);
}
