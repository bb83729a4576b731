/*
 * Restarts the same URL when the stop prompt is cancelled, treating that as a choice to continue.
 */
package com.mibetro.dashcam.manager;

import android.content.DialogInterface;

class ResumeCancelListener implements DialogInterface.OnCancelListener {
    final DownloadCloseListener outer;

    ResumeCancelListener(DownloadCloseListener outer) {
        this.outer = outer;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        outer.owner.startDownload(outer.url);
    }
}
