/*
 * Runs on the panel's handler after a finished download. Unless the panel is stopped, it switches
 * the panel to download-done (6) at 100.
 */
package com.mibetro.dashcam.ui.view;

class CompleteRunnable implements Runnable {
    final DownloadCallback callback;

    CompleteRunnable(DownloadCallback downloadcallback) {
        callback = downloadcallback;
    }

    public void run() {
        if (ShortRecordPanel.isStopped(callback.owner))
            return;
        ShortRecordPanel.updateStateOf(callback.owner, 6, 100);
    }
}
