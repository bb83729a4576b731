// Stands for the BLE library's per-device event callback used by BaseBleManager.
package com.xiaomi.miot.core.bluetooth.ble.manager;

public interface BleDeviceStateCallback {
    void onDeviceConnected(String mac);

    void onDeviceDisconnected(String mac);

    void onBonded(String mac);

    void onBondingFailed(String mac);
}
