/*
 * Empty callback given as the first action of the Bluetooth permission request; running it does
 * nothing.
 */
package com.mibetro.airpurifier.ui.activity;

import callback.ActionCallback;

class NoopAction implements ActionCallback {
    final PushClickListener listener;

    NoopAction(PushClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() throws Exception {

    }
}
