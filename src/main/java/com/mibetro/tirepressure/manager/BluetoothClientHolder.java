/*
 * Lazily creates one BluetoothClient on the application context, shared by all callers. The
 * synchronized re-check makes concurrent first calls construct only one.
 */
package com.mibetro.tirepressure.manager;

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
