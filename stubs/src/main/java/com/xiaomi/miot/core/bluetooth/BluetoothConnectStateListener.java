// Stands for the BLE library's link listener: status is a BluetoothProfile STATE_* value.
package com.xiaomi.miot.core.bluetooth;

public interface BluetoothConnectStateListener {
    void onConnectStateChanged(String mac, int status);
}
