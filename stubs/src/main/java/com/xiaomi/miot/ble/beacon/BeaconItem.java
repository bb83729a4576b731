// Stands for the BLE library's advertising item: one AD structure (length, type, data bytes).
package com.xiaomi.miot.ble.beacon;

public class BeaconItem {
    public int len;
    public int type;
    public byte[] bytes;
}
