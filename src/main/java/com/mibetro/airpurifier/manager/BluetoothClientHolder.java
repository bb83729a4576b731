/*
 * Lazily builds one BluetoothClient from the application context, using a double-checked lock on
 * the class so concurrent first calls construct it only once.
 */
package com.mibetro.airpurifier.manager;

import com.mibetro.midrive.base.BaseApplication;
import com.inuker.bluetooth.library.BluetoothClient;

public class BluetoothClientHolder {
    private static BluetoothClient client;

    public static BluetoothClient getClient() {
        if (client == null) {
            synchronized (BluetoothClientHolder.class) {
                if (client == null) {
                    client = new BluetoothClient(BaseApplication.getAppContext());
                }
            }
        }
        return client;
    }
}
