// Stands for the BLE library's bond listener: bondState is a BluetoothDevice BOND_* value.
package com.xiaomi.miot.core.bluetooth;

public interface BluetoothBondStateListener {
    void onBondStateChanged(String mac, int bondState);
}
