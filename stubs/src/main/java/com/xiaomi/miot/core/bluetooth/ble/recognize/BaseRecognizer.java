// Part of the BLE library stand-in: builds the BleDevice common to every recognizer.
package com.xiaomi.miot.core.bluetooth.ble.recognize;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

abstract class BaseRecognizer implements Recognizer {
    static BleDevice newDevice(ScanResult scanResult) {
        BleDevice device = new BleDevice();
        device.address = scanResult.getDevice().getAddress();
        device.rssi = scanResult.getRssi();
        ScanRecord record = scanResult.getScanRecord();
        if (record != null) {
            device.name = record.getDeviceName();
            device.scanRecord = record.getBytes();
        }
        if (device.name == null) {
            try {
                device.name = scanResult.getDevice().getName();
            } catch (SecurityException ignored) {
                // no BLUETOOTH_CONNECT permission: the advertised name is all there is
            }
        }
        return device;
    }
}
