/*
 * Runs on the panel's handler after an interrupted download. Unless the panel is stopped, it
 * switches the panel to download-fail (5) at 0.
 */
package com.mibetro.dashcam.ui.view;

class CancelRunnable implements Runnable {
    final DownloadCallback callback;

    CancelRunnable(DownloadCallback downloadcallback) {
        callback = downloadcallback;
    }

    public void run() {
        if (ShortRecordPanel.isStopped(callback.owner))
            return;
        ShortRecordPanel.updateStateOf(callback.owner, 5, 0);
    }
}
