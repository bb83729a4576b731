// Stands for BluetoothKit's link listener: status is Constants.STATUS_CONNECTED or STATUS_DISCONNECTED.
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
