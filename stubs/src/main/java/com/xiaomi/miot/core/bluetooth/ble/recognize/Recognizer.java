// Stands for the BLE library's advertisement recognizer: a device, or null when not wanted.
package com.xiaomi.miot.core.bluetooth.ble.recognize;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public interface Recognizer {
    BleDevice recognize(ScanResult scanResult);
}
