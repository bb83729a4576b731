// Stands for the BLE library's recognizer of advertised names that start with one of the prefixes.
package com.xiaomi.miot.core.bluetooth.ble.recognize;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class NameRecognizer extends BaseRecognizer {
    private final List<String> prefixList;

    public NameRecognizer(List<String> prefixList) {
        this.prefixList = prefixList;
    }

    @Override
    public BleDevice recognize(ScanResult scanResult) {
        BleDevice device = newDevice(scanResult);
        if (device.name == null || prefixList == null) {
            return null;
        }
        for (String prefix : prefixList) {
            if (prefix != null && device.name.startsWith(prefix)) {
                return device;
            }
        }
        return null;
    }
}
