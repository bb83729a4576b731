/*
 * Restarts the same URL when the prompt's left button, labelled cancel, is pressed.
 */
package com.mibetro.dashcam.manager;

import android.view.View;

class ResumeClickListener implements View.OnClickListener {

    final DownloadCloseListener outer;

    ResumeClickListener(DownloadCloseListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        outer.owner.startDownload(outer.url);
    }
}
