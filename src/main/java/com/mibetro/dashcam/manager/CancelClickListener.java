/*
 * Handles the confirm button of the stop-download prompt by cancelling the progress dialog of the
 * owning downloader.
 */
package com.mibetro.dashcam.manager;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final DownloadCloseListener outer;

    CancelClickListener(DownloadCloseListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        outer.owner.progressDialog.cancel();
    }
}
