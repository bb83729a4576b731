// Stands for the BLE library's connector contract, implemented by BaseConnector.
package com.xiaomi.miot.core.bluetooth.ble.connect;

import android.bluetooth.BluetoothGatt;

import com.xiaomi.miot.core.bluetooth.ble.Cancelable;
import com.xiaomi.miot.core.bluetooth.ble.callback.ConnectCallback;

public interface Connector extends Cancelable {
    interface Listener {
        void onBluetoothGattReady(BluetoothGatt gatt);

        void onTokenReady(byte[] token);
    }

    void connect(ConnectCallback callback);

    void registerListener(Listener listener);
}
