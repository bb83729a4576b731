/*
 * Re-enters loadWithRetry with the callback's attempt plus one; attempt 3 ends in
 * STATE_DETAIL_FAILED.
 */
package com.mibetro.dashcam.ui.presenter.impl;

class LoadWithRetryRunnable implements Runnable {

    final LoadWithRetryCallback callback;

    LoadWithRetryRunnable(LoadWithRetryCallback task) {
        this.callback = task;
    }

    @Override
    public void run() {
        this.callback.presenter.loadWithRetry(this.callback.attempt + 1);
    }
}
