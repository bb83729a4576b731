/*
 * Receives download events for one panel and relays each one as a runnable posted to the panel's
 * main-looper handler. On completion, error, interruption and cancel it clears the panel's share
 * URL, so later cancelPending and back-press calls find nothing to cancel. On completion it also
 * stores the local file. If that file is non-empty, it builds a LocalMediaItem from the file and
 * the activity's device details and hands it to the application. Waiting and start events are
 * ignored.
 */
package com.mibetro.dashcam.ui.view;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.LocalMediaItem;

import java.io.File;

class DownloadCallback extends ShortRecordPanel.WeakPanelCallback {
    final ShortRecordPanel owner;

    DownloadCallback(ShortRecordPanel owner, ShortRecordPanel panel) {
        // WeakPanelCallback is an inner class, so owner supplies its enclosing instance, while
        // panel is the one held through the weak reference.
        owner.super(panel);
        this.owner = owner;
    }

    public void onProgress(long total, long downloaded) {
        if (isPanelAlive())
            ShortRecordPanel.getHandler(owner).post(new ProgressRunnable(this, total, downloaded));
    }

    public void onComplete(File file) {
        // Stored before the done state is posted, so that state's view button can open the file.
        ShortRecordPanel.setLocalFile(owner, file);
        ShortRecordPanel.setShareUrl(owner, null);
        if (isPanelAlive())
            ShortRecordPanel.getHandler(owner).post(new CompleteRunnable(this));
        // Only a non-empty file is registered as a media item; the done state is posted either
        // way.
        if (file.exists() && file.length() > 0L) {
            LocalMediaItem localmediaitem = new LocalMediaItem();
            localmediaitem.setName(file.getName());
            localmediaitem.setPath(file.getPath());
            localmediaitem.setType((short) 0);
            localmediaitem.setSize(file.length());
            localmediaitem.setCreateTimeStamp(System.currentTimeMillis());
            localmediaitem.setChannel(ShortRecordPanel.getActivity(owner).getChannel());
            localmediaitem.setDeviceModule(ShortRecordPanel.getActivity(owner).getModule());
            localmediaitem.setDeviceType(ShortRecordPanel.getActivity(owner).getType2());
            localmediaitem.setDeviceId(ShortRecordPanel.getActivity(owner).getCurrentDeviceId());
            localmediaitem.setHevc(Boolean.FALSE);
            localmediaitem.setFrom((short) 0);
            BaseApplication.fromContext(owner.getContext()).onMediaItemSelected(localmediaitem, true);
        }
    }

    public void onError() {
        ShortRecordPanel.setShareUrl(owner, null);
        if (isPanelAlive())
            ShortRecordPanel.getHandler(owner).post(new ErrorRunnable(this));
    }

    public void onWaiting() {
    }

    public void onInterrupted() {
        ShortRecordPanel.setShareUrl(owner, null);
        if (isPanelAlive())
            ShortRecordPanel.getHandler(owner).post(new CancelRunnable(this));
    }

    public void onCancel() {
        ShortRecordPanel.setShareUrl(owner, null);
    }

    public void onStart() {
    }
}
