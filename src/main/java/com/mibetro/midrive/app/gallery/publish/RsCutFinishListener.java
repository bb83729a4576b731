/*
 * Receives an RsVideo cut's callbacks for RsMergeFragment: it forwards progress, shows 100 and
 * saves the output file under dstName on finish, and shows the fragment's error dialog on failure.
 */
package com.mibetro.midrive.app.gallery.publish;

import com.mibetro.midrive.base.utils.AppLogger;

import java.io.File;

import tv.danmaku.ijk.media.rsvideo.RsVideo;

class RsCutFinishListener implements RsVideo.OnVideoCutFinishListener {

    final RsMergeFragment fragment;
    final File file;
    final String dstName;

    RsCutFinishListener(RsMergeFragment fragment, File file, String dstName) {
        this.fragment = fragment;
        this.file = file;
        this.dstName = dstName;
    }

    @Override
    public void onFinish() {
        fragment.updateProgress(100);
        fragment.saveVideo(file, dstName);
    }

    @Override
    public void onProgress(int progress) {
        fragment.updateProgress(progress);
    }

    @Override
    public void onError(Exception e) {
        AppLogger.errorTag(RsMergeFragment.TAG, "rs video error:" + e.getMessage());
        // The dialog is opened from a task posted to the fragment's handler, not inside this
        // callback.
        fragment.mSafeHandler.post(RsCutFinishListener.this::showError);
    }

    private void showError() {
        fragment.showErrorDialog();
    }
}
