// Stands for the BLE library's handle of a running operation.
package com.xiaomi.miot.core.bluetooth.ble;

public interface Cancelable {
    void cancel();

    boolean isCanceled();
}
