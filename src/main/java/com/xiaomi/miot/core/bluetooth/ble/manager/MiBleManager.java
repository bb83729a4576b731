/*
 * Narrows the base manager to devices whose GATT offers the BluetoothConstants.MISERVICE service;
 * the base stores the GATT before this check, so a rejected device still leaves it stored.
 */
package com.xiaomi.miot.core.bluetooth.ble.manager;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.miot.ble.BluetoothConstants;

public class MiBleManager extends BaseBleManager {

    public MiBleManager(@NonNull Context context, @NonNull BleDeviceStateCallback deviceStateCallback) {
        super(context, deviceStateCallback);
    }

    @Override
    protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
        if (!super.isRequiredServiceSupported(gatt)) {
            return false;
        }

        return gatt.getService(BluetoothConstants.MISERVICE) != null;
    }
}
