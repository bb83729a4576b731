// Stands for the BLE library's result callback.
package com.xiaomi.miot.core.bluetooth.ble.response;

public interface BleResponse<T> {
    void onResponse(T data);

    void onFailed(int code);
}
