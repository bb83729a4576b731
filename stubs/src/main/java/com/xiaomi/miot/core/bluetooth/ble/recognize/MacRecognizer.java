// Stands for the BLE library's recognizer of one MAC address.
package com.xiaomi.miot.core.bluetooth.ble.recognize;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class MacRecognizer extends BaseRecognizer {
    private final String mac;

    public MacRecognizer(String mac) {
        this.mac = mac;
    }

    @Override
    public BleDevice recognize(ScanResult scanResult) {
        if (mac != null && mac.equalsIgnoreCase(scanResult.getDevice().getAddress())) {
            return newDevice(scanResult);
        }
        return null;
    }
}
