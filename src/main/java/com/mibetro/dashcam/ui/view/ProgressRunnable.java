/*
 * Carries one progress report from the download callback to the panel's handler. There it maps
 * downloaded bytes onto the part of the ring left over after recording.
 */
package com.mibetro.dashcam.ui.view;

class ProgressRunnable implements Runnable {
    final DownloadCallback callback;
    final long total;
    final long downloaded;

    ProgressRunnable(DownloadCallback downloadcallback, long total, long downloaded) {
        callback = downloadcallback;
        this.total = total;
        this.downloaded = downloaded;
    }

    public void run() {
        if (ShortRecordPanel.isStopped(callback.owner))
            return;
        // With an unknown or empty total, the ring holds the value it had when recording ended.
        if (total <= 0L)
            ShortRecordPanel.updateStateOf(callback.owner, 4, ShortRecordPanel.getLastProgress(callback.owner));
        else {
            // Only the remaining span is scaled. With lastProgress 30, 500 of 1000 bytes gives 30
            // + 70*500/1000 = 65. Multiplying before dividing keeps precision in long arithmetic.
            int i = ShortRecordPanel.getLastProgress(callback.owner)
                    + (int) ((100 - ShortRecordPanel.getLastProgress(callback.owner)) * downloaded / total);
            ShortRecordPanel.updateStateOf(callback.owner, 4, i);
        }
    }
}
