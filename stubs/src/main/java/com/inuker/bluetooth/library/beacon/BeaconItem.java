// Stands for BluetoothKit's advertising item: one AD structure (length, type, data bytes).
package com.inuker.bluetooth.library.beacon;

public class BeaconItem {
    public int len;
    public int type;
    public byte[] bytes;
}
