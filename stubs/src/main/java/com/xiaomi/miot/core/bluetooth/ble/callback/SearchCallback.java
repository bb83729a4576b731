// Stands for the BLE library's search callback.
package com.xiaomi.miot.core.bluetooth.ble.callback;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

public interface SearchCallback {
    void onFound(BleDevice device);

    void onStop();

    void onFailed(int code);
}
