/*
 * Chooses the retry step from BleBindActivity's bindState: reconnect, restart authentication, or
 * redo the cloud bind. Any other state does nothing.
 */
package com.mibetro.dashcam.ui.activity.bind.ble;

import analytics.Analytics;

import callback.ActionCallback;

class RetryAction implements ActionCallback {
    final BleBindActivity activity;

    RetryAction(BleBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() throws Exception {
        // The posted numbers are the activity's private MSG_INIT (0), MSG_PROGRESS (2) and
        // MSG_UPLOADING (7). MSG_PROGRESS with arg1 0 also restarts the 300 ms ticker.
        if (activity.getBindState() == BleBindActivity.STATE_CONNECT_FAILED) {
            // reconnect from the start
            activity.handler.sendEmptyMessage(0);
        } else if (activity.getBindState() == BleBindActivity.STATE_AUTH_REJECTED ||
                activity.getBindState() == BleBindActivity.STATE_AUTH_TIMEOUT ||
                activity.getBindState() == BleBindActivity.STATE_NO_DID ||
                activity.getBindState() == BleBindActivity.STATE_ILLEGAL_DID) {
            // restart authentication
            activity.handler.sendEmptyMessage(2);
            Analytics.onEvent("Event_ble_device_bind_auth_fail_retry");
        } else if (activity.getBindState() == BleBindActivity.STATE_UPLOAD_FAILED) {
            // upload to the cloud again
            activity.handler.sendEmptyMessage(7);
            Analytics.onEvent("Event_ble_device_bind_auth_fail_retry");
        }
    }
}
