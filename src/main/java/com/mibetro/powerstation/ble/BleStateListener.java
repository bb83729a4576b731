/*
 * Receives each BleDeviceModel state code, 0 to 4, on every updateState call.
 */
package com.mibetro.powerstation.ble;

public interface BleStateListener {

    void onStateChanged(int state);
}
