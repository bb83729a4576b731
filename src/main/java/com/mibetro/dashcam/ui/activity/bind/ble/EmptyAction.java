/*
 * No-op callback paired with RetryAction in BleBindActivity's Bluetooth permission request; run
 * does nothing.
 */
package com.mibetro.dashcam.ui.activity.bind.ble;

import callback.ActionCallback;

class EmptyAction implements ActionCallback {
    final BleBindActivity activity;

    EmptyAction(BleBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() throws Exception {

    }
}
