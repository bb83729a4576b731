/*
 * Callback for integer connection states; ConnectionWaiter acts on 4, 0 and 3.
 */
package com.mibetro.dashcam.ble;

public interface ConnectionStateListener {

    void onStateChanged(int state);
}
