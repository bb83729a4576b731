// Stands for the BLE library's beacon recognizer. The beacon is the service data of the 0xFE95 UUID:
// [0-1] device type (u16 LE), [2-5] device model (u32 LE), [6-9] channel (u32 LE), [10] flags
// (bit 0: hidden, i.e. not offering itself for binding). A null id list accepts every beacon; with
// isOnlyShow, hidden beacons are dropped.
package com.xiaomi.miot.core.bluetooth.ble.recognize;

import android.os.ParcelUuid;
import android.util.Pair;

import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class BeaconRecognizer extends BaseRecognizer {
    public static final ParcelUuid BEACON_UUID = new ParcelUuid(BluetoothConstants.MISERVICE);

    private final List<Pair<Integer, Integer>> idList;
    private final boolean isOnlyShow;

    public BeaconRecognizer(List<Pair<Integer, Integer>> idList) {
        this(idList, false);
    }

    public BeaconRecognizer(List<Pair<Integer, Integer>> idList, boolean isOnlyShow) {
        this.idList = idList;
        this.isOnlyShow = isOnlyShow;
    }

    private static int le(byte[] b, int off, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    @Override
    public BleDevice recognize(ScanResult scanResult) {
        ScanRecord record = scanResult.getScanRecord();
        byte[] beacon = record == null ? null : record.getServiceData(BEACON_UUID);
        if (beacon == null || beacon.length < 10) {
            return null;
        }
        int type = le(beacon, 0, 2);
        int model = le(beacon, 2, 4);
        if (isOnlyShow && beacon.length > 10 && (beacon[10] & 1) != 0) {
            return null;
        }
        if (idList != null) {
            boolean accepted = false;
            for (Pair<Integer, Integer> id : idList) {
                if (id != null && id.first != null && id.first == type
                        && (id.second == null || id.second == model)) {
                    accepted = true;
                    break;
                }
            }
            if (!accepted) {
                return null;
            }
        }
        BleDevice device = newDevice(scanResult);
        device.deviceType = type;
        device.deviceModel = model;
        device.deviceChannel = le(beacon, 6, 4);
        return device;
    }
}
