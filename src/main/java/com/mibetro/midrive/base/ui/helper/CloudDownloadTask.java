/*
 * Downloads a list of files one after another behind a progress dialog, after optionally asking
 * for storage permission and confirming use of mobile data. download sums the sizes and picks the
 * progress mode, then checkNetworkAndDownload starts downloadFile at index 0. When a file
 * completes, its DownloadTaskListener calls downloadFile with the next index, until the index
 * passes the list end and success is reported. An error is retried once automatically, and after
 * that a dialog offers retry, skip or cancel. retryCount, mobileDataAllowed, currentIndex and
 * progressDialog are shared with DownloadTaskListener and change as files progress.
 */
package com.mibetro.midrive.base.ui.helper;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.DownloadInfo;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.mibetro.midrive.download.file.FileStore;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

import callback.ActionCallback;

/**
 * 下载任务类
 *
 */
public class CloudDownloadTask {

    static final String TAG = "CloudDownloadTaskV2";
    CustomActivity activity;
    ProgressDialog progressDialog;
    private String directory;
    private List<DownloadInfo> downloadList;
    /**
     * Index of the file now downloading; stopDownload cancels that file's url.
     */
    private int currentIndex;
    /**
     * Number of automatic retries used; a retry is allowed only while this is below 1.
     * DownloadTaskListener resets it to 0 on progress and sets it to 1 to block retries.
     */
    int retryCount = 0;
    private int threadNum;
    /**
     * When true, starting on mobile data first asks the user to confirm.
     */
    private boolean showMobileAlert = true;
    /**
     * Once set, automatic retries may run even over a mobile connection.
     */
    boolean mobileDataAllowed;
    private boolean requirePermission;
    private DownloadTask downloadTask;
    private FileStore fileStore;

    public CloudDownloadTask(CustomActivity activity, String directory, int threadNum, boolean requirePermission) {
        this.activity = activity;
        this.directory = directory;
        this.threadNum = threadNum;
        this.requirePermission = requirePermission;
    }

    private void showCancelConfirm() {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setMessage(activity.getString(R.string.common_download_cancel_confirm));
        dialog.setLeftButton(activity.getString(R.string.cancel), view -> {
            dialog.dismiss();
        });
        dialog.setRightButton(activity.getString(R.string.confirm), this::onConfirmCancel);
        dialog.show();
    }

    private void onConfirmCancel(View v) {
        stopDownload();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Takes effect only if set before the first download, because initDownloader builds the
     * download task once with whatever store it finds.
     */
    public void setFileStore(FileStore fileStore) {
        this.fileStore = fileStore;
    }

    /**
     * 设置屏幕不息屏，下载的时候统一设置一下
     */
    void applyKeepScreen(boolean acquire) {
        // Adds or clears the window flag that keeps the screen on; the failure paths and the
        // success path clear it.
        if (acquire) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setShowMobileAlert(boolean showMobileAlert) {
        this.showMobileAlert = showMobileAlert;
    }

    /**
     * 下载数据
     */

    public void download(List<DownloadInfo> list, @NonNull DownloadCallback listener, int type) {
        // Builds the downloader on the first call only; later calls reuse it with its original
        // directory, thread count and file store.
        initDownloader();
        this.downloadList = list;
        long totalSize = 0;

        for (DownloadInfo downloadInfo : list) {
            totalSize += downloadInfo.fileSize;
        }
        // In total-progress mode with more than one file, progress is divided by the summed size,
        // so a zero total is rejected up front.
        if (totalSize == 0 && type == 1 && list.size() > 1) {
            listener.onFailed("type is 1 but files total size is 0  ");
            return;
        }

        final int downloadType;
        // A single file always uses mode 1, where progress comes from that file's own byte counts.
        if (list.size() == 1) {
            downloadType = 1;
        } else {
            downloadType = type;
        }

        if (requirePermission) {
            final long size = totalSize;
            // The download starts only when the permission is granted. The denial callback is
            // empty, so the caller's listener hears nothing in that case.
            activity.requestPermissions(new ActionCallback() {
                                            @Override
                                            public void run() throws Exception {
                                                checkNetworkAndDownload(size, list, listener, downloadType);
                                            }
                                        },
                    new ActionCallback() {
                        @Override
                        public void run() throws Exception {
                        }
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            checkNetworkAndDownload(totalSize, list, listener, downloadType);
        }
    }


    /**
     * 停止下载
     */
    public void stopDownload() {
        // Does nothing before any download has begun or when currentIndex falls outside the list
        // now held.
        if (downloadList != null && currentIndex < downloadList.size()) {
            String url = downloadList.get(currentIndex).url;
            if (downloadTask != null) {
                AppLogger.debugTag(TAG, "stopDownload: " + url + " result :" + downloadTask.cancel(url));
            }
        }
    }

    /**
     * 检查网络，开始下载
     */
    private void checkNetworkAndDownload(final long totalSize, final List<DownloadInfo> list, DownloadCallback listener, int type) {
        if (NetworkUtils.isNetworkAvailable()) {
            // The decline button has no listener, so declining starts no download.
            if (showMobileAlert && NetworkUtils.isMobileDataConnected()) {
                MessageDialog dialog = new MessageDialog(activity);
                dialog.setMessage(activity.getString(R.string.download_4g_alert));
                dialog.setLeftButton(activity.getString(R.string.cancel), null);
                dialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mobileDataAllowed = true;
                        downloadFile(0, totalSize, list, listener, type);
                    }
                });
                dialog.show();
            } else {
                // Set in both branches so a mobile connection does not block later automatic
                // retries.
                mobileDataAllowed = true;
                downloadFile(0, totalSize, list, listener, type);
            }
        } else {
            applyKeepScreen(false);
            activity.showSnack(activity.getString(R.string.net_error));
        }
    }

    /**
     * 处理下载错误
     * --下载出错&&手机可用&&（允许4G下载或者连wifi）重试
     * --否则提示下载失败
     */
    void handleDownloadError(final int index, final List<DownloadInfo> list, final long totalSize, final DownloadCallback listener, final int type) {
        // Same check as DownloadTaskListener.onError: at most one automatic retry, only with a
        // network, and on mobile data only if already allowed.
        if (retryCount < 1 && NetworkUtils.isNetworkAvailable() && (mobileDataAllowed || !NetworkUtils.isMobileDataConnected())) {
            retryCount++;
            AppLogger.debugTag(TAG, " onError retry!!");
            downloadFile(index, totalSize, list, listener, type);
        } else {
            applyKeepScreen(false);
            // The dialog needs a live activity window, so it is skipped here.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            MessageDialog dialog = new MessageDialog(activity);
            if (!NetworkUtils.isNetworkAvailable()) {
                dialog.setMessage(activity.getString(R.string.net_error));
                dialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            } else {
                // Shows only the file name after the last separator of the stored path; e.g. a
                // path ending in /files/a.zip shows a.zip.
                String destFile = fileStore.generate(list.get(index).url);
                dialog.setMessage(destFile.substring(destFile.lastIndexOf(File.separator) + 1) + activity.getString(R.string.download_fail));
                // The last file has nothing after it to skip to, so the left button only cancels.
                // Otherwise it skips to the next file with the bar reset to 0.
                if (index + 1 >= list.size()) {
                    dialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } else {
                    dialog.setLeftButton(activity.getString(R.string.jump), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (progressDialog != null) {
                                progressDialog.setProgress(0);
                            }
                            downloadFile(index + 1, totalSize, list, listener, type);
                        }
                    });
                }
                dialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retries the same file by hand. retryCount is not reset here, so a
                        // further error goes straight back to this dialog unless progress arrived
                        // first.
                        downloadFile(index, totalSize, list, listener, type);
                    }
                });
            }
            dialog.show();
        }
    }

    private void initDownloader() {
        // FileNameGenerator is the default naming when no store was set.
        if (fileStore == null) {
            fileStore = new FileNameGenerator();
        }
        if (downloadTask == null) {
            downloadTask = new DownloadTask
                    .DownloadManagerBuilder(activity)
                    .setDirectory(new File(FileUtil.getFilesSubPath(directory)))
                    .setThreadNum(threadNum)
                    .setFileStore(fileStore)
                    .build();

        }
    }

    /**
     * 下载数据 type=1 total progress 非1：list progress
     */
    void downloadFile(final int index, final long totalSize, final List<DownloadInfo> list, @NonNull final DownloadCallback listener, final int type) {
        // Past the last index means every file was handled. Success is reported and the finished
        // status shown, and 200 ms later the dialog is closed and dropped so the next run builds a
        // fresh one and the screen may sleep.
        if (index >= list.size()) {
            listener.onSuccess();
            progressDialog.setProgress(100);
            progressDialog.showStatus(R.drawable.base_ic_success, activity.getString(R.string.download_success));
            if (null != activity) {
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    progressDialog.dismiss();
                    progressDialog = null;
                    applyKeepScreen(false);
                    }
                },200);
            }
            return;
        }
        currentIndex = index;
        final DownloadInfo info = list.get(index);
        // The dialog is set up only for the first file. Later files reuse it, and a dialog left
        // over from an earlier run is reused too.
        if (index == 0) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog.ProgressBuilder()
                        .setIndeterminate(false)
                        .setCloseVisible(true)
                        .setCloseListener(this::onCancelClicked)
                        .build(activity);
            }
            progressDialog.setMessage(activity.getString(R.string.downloading2));
            // The back key does not cancel; stopping goes through the close button and its
            // confirmation dialog.
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopDownload();
                }
            });
            progressDialog.setProgress(0);
            if (type == 1) {
                progressDialog.setMessage(activity.getString(R.string.file_download_progress, String.valueOf(1)));
            } else {
                progressDialog.setMessage(activity.getString(R.string.file_download_progress_multiple, String.valueOf(1), String.valueOf(list.size())));
            }
            progressDialog.show();
        }
        long finishedSize = 0;
        // Bytes of the files before this one; e.g. sizes 30, 50 and 20 at index 2 give 80. The
        // listener adds the current file's progress to this for the total bar.
        for (int i = 0; i < index; i++) {
            finishedSize += list.get(i).fileSize;
        }
        final long completedSize = finishedSize;
        AppLogger.infoTag(TAG, " startDownload url " + info.url);

        downloadTask.download(info.url, info.md5, new DownloadTaskListener(this, info, type, list, completedSize, totalSize, index, listener), true);
    }

    private void onCancelClicked(View view) {
        showCancelConfirm();
    }

    /**
     * Tells the caller about the run: onFileReady once per completed file, onSuccess once after
     * the last file, and onFailed with a short reason.
     */
    public interface DownloadCallback {
        /**
         * 下载单个文件成功
         */
        void onFileReady(File file);

        /**
         * 下载成功
         */
        void onSuccess();

        /**
         * 下载失败
         */
        void onFailed(String msg);


    }

}
