/*
 * Callback that starts the DFU push by calling the activity's startPush with the absolute path of
 * the listener's firmware file.
 */
package com.mibetro.airpurifier.ui.activity;

import callback.ActionCallback;

class StartPushAction implements ActionCallback {
    final PushClickListener listener;

    StartPushAction(PushClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() throws Exception {
        listener.activity.startPush(this.listener.file.getAbsolutePath());
    }
}
