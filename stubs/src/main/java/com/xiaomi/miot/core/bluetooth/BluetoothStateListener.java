// Stands for the BLE library's adapter listener: state is BluetoothAdapter STATE_ON or STATE_OFF.
package com.xiaomi.miot.core.bluetooth;

public interface BluetoothStateListener {
    void onStateChanged(int state);
}
