/*
 * Receives events for one file of a CloudDownloadTask run and moves the run along. Each instance
 * holds a snapshot of its file's index, the list, the bytes finished before it and the total. On
 * completion it starts the next index. On error it retries once or schedules error handling a
 * second later, and on progress it updates the shared dialog. It writes the task's retryCount to
 * allow or block the one automatic retry.
 */
package com.mibetro.midrive.base.ui.helper;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.DownloadInfo;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.download.DownloadListener;

import java.io.File;
import java.util.List;

class DownloadTaskListener implements DownloadListener {


    final CloudDownloadTask task;
    final DownloadInfo info;
    final int type;
    final List<DownloadInfo> list;
    final long completedSize;
    final long totalSize;
    final int index;
    final CloudDownloadTask.DownloadCallback listener;

    DownloadTaskListener(CloudDownloadTask task, DownloadInfo info, int type, List<DownloadInfo> list, long completedSize, long totalSize, int index, CloudDownloadTask.DownloadCallback listener) {
        this.task = task;
        this.info = info;
        this.type = type;
        this.list = list;
        this.completedSize = completedSize;
        this.totalSize = totalSize;
        this.index = index;
        this.listener = listener;
    }

    @Override
    public void onCancelled() {

        AppLogger.debugTag(CloudDownloadTask.TAG, "onCancelled " + info.url);
        // Reports the failure and shows the error status, but leaves the dialog open for the user
        // to close.
        task.applyKeepScreen(false);
        listener.onFailed("cancelled");
        task.progressDialog.showStatus(R.drawable.base_ic_error, task.activity.getString(R.string.download_fail));
    }

    @Override
    public void onAlreadyDownloaded() {
        // doNothing
        AppLogger.debugTag(CloudDownloadTask.TAG, "alreadyDownload " + info.url);
    }

    @Override
    public void onStorageUnavailable() {
        AppLogger.debugTag(CloudDownloadTask.TAG, "onStorageUnavailable " + info.url);
        // Setting retryCount to 1 blocks any automatic retry for this run.
        task.retryCount = 1;
        task.progressDialog.dismiss();
        task.applyKeepScreen(false);
        task.activity.showSnack(task.activity.getString(R.string.download_storage_unavailable));
        listener.onFailed("StorageUnavailable");
    }

    @Override
    public void onMd5Verified() {
        AppLogger.debugTag(CloudDownloadTask.TAG, "onMD5 " + info.url);
        // After this callback an error is no longer retried automatically.
        task.retryCount = 1;
    }

    @Override
    public void onComplete(File downloadFile) {
        AppLogger.debugTag(CloudDownloadTask.TAG, "onComplete " + info.url + " file " + downloadFile.getAbsolutePath());
        listener.onFileReady(downloadFile);
        // Chains to the next file; past the last index this ends in the task's success path.
        task.downloadFile(index + 1, totalSize, list, listener, type);
    }

    @Override
    public void onError() {
        AppLogger.debugTag(CloudDownloadTask.TAG, "onError " + info.url);

        if (task.retryCount < 1 && NetworkUtils.isNetworkAvailable() && (task.mobileDataAllowed || !NetworkUtils.isMobileDataConnected())) {
            task.retryCount++;
            AppLogger.debugTag(CloudDownloadTask.TAG, " onError retry!!");
            task.downloadFile(index, totalSize, list, listener, type);
        } else {
            // Once the automatic retry is used or not allowed, the task's error dialog comes after
            // a one-second delay, where the same check is made again.
            task.activity.handler.postDelayed(new RetryRunnable(this), 1000);
        }
    }

    @Override
    public void onProgress(long total, long progress) {
        // Any progress re-arms the single automatic retry.
        task.retryCount = 0;
        if (type == 1) {
            int totalProgress;
            if (list.size() > 1) {
                // Mode 1 with several files: e.g. 80 bytes done before, 10 into this file and a
                // total of 100 give 90.
                totalProgress = (int) ((completedSize + progress) * 100 / totalSize);
            } else {
                totalProgress = (int) (progress * 100 / total);
            }
            task.progressDialog.setProgress(totalProgress);
            task.progressDialog.setMessage(task.activity.getString(R.string.file_download_progress, String.valueOf(totalProgress)));
            task.progressDialog.setProgress(totalProgress);
        } else {
            // Other modes show this file's percent and its position, e.g. second of three.
            int currentProgress = (int) (progress * 100 / total);
            task.progressDialog.setMessage(task.activity.getString(R.string.file_download_progress_multiple, String.valueOf(index + 1), String.valueOf(list.size())));
            task.progressDialog.setProgress(currentProgress);
        }
    }
}
