/*
 * Reacts to the progress dialog's close control by stopping the transfer for its URL and then
 * asking the user to confirm through a message dialog stored on the owning MediaDownloader. The
 * left button and a cancel of that prompt restart the same URL through startDownload. The right
 * button cancels the progress dialog, so stopping first keeps the transfer halted while the user
 * decides.
 */
package com.mibetro.dashcam.manager;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;

class DownloadCloseListener implements HorizontalProgressDialog.OnCloseListener {
    final String url;
    final MediaDownloader owner;

    DownloadCloseListener(MediaDownloader owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onClose() {
        owner.downloader.stop(url);
        owner.cancelDialog = new MessageDialog(owner.activity);
        owner.cancelDialog.setMessage(owner.activity.getString(R.string.download_cancel_message));
        owner.cancelDialog.setLeftButton(owner.activity.getString(R.string.cancel), new ResumeClickListener(this));
        owner.cancelDialog.setRightButton(owner.activity.getString(R.string.confirm), new CancelClickListener(this));
        owner.cancelDialog.setOnCancelListener(new ResumeCancelListener(this));
        owner.cancelDialog.show();
    }
}
