/*
 * Runs on the panel's handler after a download error. Unless the panel is stopped, it shows
 * download-fail (5) at 0, the same as an interruption.
 */
package com.mibetro.dashcam.ui.view;

class ErrorRunnable implements Runnable {
    final DownloadCallback callback;

    ErrorRunnable(DownloadCallback downloadcallback) {
        callback = downloadcallback;
    }

    public void run() {
        if (ShortRecordPanel.isStopped(callback.owner))
            return;
        ShortRecordPanel.updateStateOf(callback.owner, 5, 0);
    }
}
