/*
 * Downloads files through a DownloadTask that is built on first need, either one URL shown in a
 * caller-supplied HorizontalProgressDialog or a list of DownloadInfo items fetched one after
 * another under a shared ProgressDialog. Both public entry points first request write-storage
 * permission and check the network, and they ask the user to confirm before using mobile data.
 * Only then does a start method pass the URL and md5 to the manager. Listener callbacks update the
 * dialog and keep the screen on while work runs. A failure is retried once on its own; after a
 * delay the check is repeated, and if it still fails an error dialog offers to start again. The
 * retry counter, the speed-sampling fields and the mobile-data confirmation are shared by the
 * single and batch paths, and stopDownload relies on the currentIndex that the batch path records.
 */
package com.mibetro.midrive.base.ui.helper;

import android.Manifest;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.model.DownloadInfo;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import java.io.File;
import java.util.List;

import callback.ActionCallback;
import io.reactivex.functions.Consumer;

public class CloudDownloadHelper {

    private static final String TAG = "CloudDownloadTask";

    private CustomActivity activity;
    private String savePath;
    /**
     * Created on first need by ensureDownloadManager and then reused for every later download,
     * stop and path lookup.
     */
    private DownloadTask downloadManager;
    /**
     * Batch dialog, built when the first item starts and kept across later items and retries; it
     * is set back to null only after a batch finishes successfully.
     */
    private ProgressDialog progressDialog;
    /**
     * List and position of the running batch; stopDownload reads both to find the URL to stop, and
     * currentIndex is updated each time an item starts.
     */
    private List<DownloadInfo> downloadList;
    private int currentIndex;
    /**
     * Passed to the manager as its maximum number of jobs.
     */
    private int threadCount;

    // 重试次数
    private int retryCount = 0;
    /**
     * Speed-sampling baseline: lastBytes is -1 until the first progress callback of a download
     * stores its byte count, and lastTime is when that sample was taken; both are reset whenever a
     * download starts.
     */
    private long lastBytes;
    private long lastTime;

    // 是否已确认使用移动网络下载
    private boolean mobileConfirmed = false;

    /**
     * Only stores settings; the manager isn't built until a download or path lookup needs it, so
     * savePath and maxNumJobs take effect at that point.
     */
    public CloudDownloadHelper(CustomActivity activity, String savePath, int maxNumJobs) {
        this.activity = activity;
        this.savePath = savePath;
        this.threadCount = maxNumJobs;
    }

    /**
     * Holds FLAG_KEEP_SCREEN_ON on the activity window while a download runs; the finishing and
     * error paths clear it again.
     */
    private void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Entry point for one file: the dialog is shown before the permission request so the user sees
     * feedback at once, and it is dismissed on refusal, when there is no network, or when mobile
     * data use is declined.
     */
    public void checkAndDownloadSingle(final String url,
                                       final String md5,
                                       final HorizontalProgressDialog dialog,
                                       final Consumer<Boolean> callback) {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The first callback runs once WRITE_EXTERNAL_STORAGE is granted, the second when it is
        // refused.
        activity.requestPermissions(new ActionCallback() {
            @Override
            public void run() throws Exception {
                if (NetworkUtils.isNetworkAvailable()) {
                    // On mobile data nothing starts until the user confirms; confirming also sets
                    // mobileConfirmed, which lets automatic retries proceed on mobile data for the
                    // rest of this helper's life, since nothing sets it back.
                    if (NetworkUtils.isMobileDataConnected()) {
                        final MessageDialog alertDialog = new MessageDialog(activity);
                        alertDialog.setMessage(activity.getString(R.string.download_4g_alert));
                        alertDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mobileConfirmed = true;
                                startSingleDownload(url, md5, dialog, callback);
                            }
                        });
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } else {
                        startSingleDownload(url, md5, dialog, callback);
                    }
                } else {
                    // The download was never started, so the dialog is closed and the screen flag
                    // cleared here.
                    dialog.dismiss();
                    setKeepScreenOn(false);
                    activity.showSnack(activity.getString(R.string.net_error));
                }
            }
        }, new ActionCallback() {
            @Override
            public void run() throws Exception {
                dialog.dismiss();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Starts or restarts one download; retries call it again with the same arguments, so the speed
     * baseline is reset each time. The final true is passed to DownloadTask.startDownload as
     * given.
     */
    private void startSingleDownload(final String url,
                                     final String md5,
                                     final HorizontalProgressDialog dialog,
                                     final Consumer<Boolean> callback) {
        ensureDownloadManager();

        setKeepScreenOn(true);
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        downloadManager.startDownload(url, md5, new DownloadListener() {
            @Override
            public void onProgress(long total, long cur) {
                // Any progress resets the retry budget, so each stretch of successful transfer
                // earns one more automatic retry after a later error.
                retryCount = 0;
                // Percent of this file: cur 250000 of total 1000000 gives 25; the long product is
                // computed before the int cast.
                int progress = (int) (cur * 100 / total);
                long speed = 0;
                // The first callback only records a baseline; later ones measure speed once more
                // than 300 ms have passed since the last sample, and otherwise speed stays 0.
                if (lastBytes < 0) {
                    lastBytes = cur;
                    lastTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - lastTime > 300) {
                        speed = cur - lastBytes;
                        if (speed < 0) {
                            speed = 0;
                        }
                        // Scales the byte delta to bytes per second: 600000 bytes over 400 ms
                        // gives 600000*1000/400 = 1500000. A negative delta is clamped to 0 first.
                        speed = speed * 1000 / (System.currentTimeMillis() - lastTime);
                        lastBytes = cur;
                        lastTime = System.currentTimeMillis();
                    }
                }
                // Only a fresh sample updates the speed text; callbacks between samples just move
                // the bar.
                if (speed > 0) {
                    dialog.setPercent(FileUtil.formatSizeWithSuffix(speed, "B", 1) + "/s", progress);
                } else {
                    dialog.setProgress(progress);
                }
            }

            @Override
            public void onStorageUnavailable() {
                // Setting retryCount to 1 makes the retry test in onError fail, so a storage error
                // is not retried automatically.
                retryCount = 1;
                dialog.dismiss();
                setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_storage_unavailable));
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMd5Checking() {
                // The same blocking applies to errors reported after MD5 checking has begun: they
                // go straight to the delayed error handling. The bar is pinned at 100 while the
                // check runs.
                retryCount = 1;
                dialog.setMessage(activity.getString(R.string.download_md5_checking));
                dialog.setPercent("", 100);
            }

            @Override
            public void onAlreadyDownloaded() {
            }

            @Override
            public void onCancelled() {
                // Reports failure to the caller; the dialog is not dismissed here.
                setKeepScreenOn(false);
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(File downloaded) {
                dialog.setPercent("", 100);
                dialog.dismiss();
                setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_success));
                try {
                    callback.accept(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                AppLogger.debugTag(TAG, " onError");
                // One immediate retry is allowed only while retryCount is 0, the network is up,
                // and either mobile data isn't in use or its use was confirmed. Otherwise the same
                // test is made again after 3 s in onSingleDownloadError, giving the network time
                // to come back.
                if (retryCount < 1 && NetworkUtils.isNetworkAvailable() &&
                        (mobileConfirmed || !NetworkUtils.isMobileDataConnected())) {
                    retryCount++;
                    AppLogger.debugTag(TAG, " onError retry!!");
                    startSingleDownload(url, md5, dialog, callback);
                } else {
                    activity.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onSingleDownloadError(url, md5, dialog, callback);
                        }
                    }, 3000);
                }
            }
        }, true);
    }

    /**
     * Runs 3 s after an error that couldn't be retried: repeats the retry test, since the network
     * may have changed, and otherwise closes the dialog and asks the user what to do.
     */
    private void onSingleDownloadError(final String url,
                                       final String md5,
                                       final HorizontalProgressDialog dialog,
                                       final Consumer<Boolean> callback) {
        if (retryCount < 1 && NetworkUtils.isNetworkAvailable() &&
                (mobileConfirmed || !NetworkUtils.isMobileDataConnected())) {
            retryCount++;
            AppLogger.debugTag(TAG, " onError retry!!");
            startSingleDownload(url, md5, dialog, callback);
        } else {
            dialog.dismiss();
            setKeepScreenOn(false);
            // A finishing or destroyed activity can't host a new dialog, so no alert is shown in
            // that case.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            MessageDialog alertDialog = new MessageDialog(activity);
            // Without a network only an acknowledgement is offered; with one, the retry button
            // goes back through checkAndDownloadSingle, which requests permission again, re-shows
            // the dialog and checks mobile data again.
            if (!NetworkUtils.isNetworkAvailable()) {
                alertDialog.setMessage(activity.getString(R.string.net_error));
                alertDialog.setSingleButton(activity.getString(R.string.know), null);
            } else {
                alertDialog.setMessage(activity.getString(R.string.download_err_alert));
                alertDialog.setLeftButton(activity.getString(R.string.cancel), null);
                alertDialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndDownloadSingle(url, md5, dialog, callback);
                    }
                });
            }
            alertDialog.show();
        }
    }

    /**
     * Entry point for a batch: items are downloaded one at a time in list order, with progress
     * measured against the summed fileSize of all items. The callback gets true once the last item
     * completes and false on cancel or storage failure.
     */
    public void downloadBatch(final List<DownloadInfo> downloadList,
                              final Consumer<Boolean> callback) {
        this.downloadList = downloadList;
        ensureDownloadManager();

        setKeepScreenOn(true);

        // Sums the sizes into an int; the result, held in cur, is passed on as the batch total.
        int total = 0;
        for (DownloadInfo downloadInfo : downloadList) {
            total += downloadInfo.fileSize;
        }

        final int cur = total;

        activity.requestPermissions(new ActionCallback() {
            @Override
            public void run() throws Exception {
                if (NetworkUtils.isNetworkAvailable()) {
                    if (NetworkUtils.isMobileDataConnected()) {
                        final MessageDialog alertDialog = new MessageDialog(activity);
                        alertDialog.setMessage(activity.getString(R.string.download_4g_alert));
                        alertDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Declining mobile data dismisses a progress dialog left from an
                                // earlier batch, if one exists; a new one is created only when the
                                // first item starts.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                        alertDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mobileConfirmed = true;
                                startBatchDownloadAt(0, downloadList, cur, callback);
                            }
                        });
                        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                        alertDialog.show();
                    } else {
                        startBatchDownloadAt(0, downloadList, cur, callback);
                    }
                } else {
                    // Nothing was started, so the screen flag set above is cleared.
                    setKeepScreenOn(false);
                    activity.showSnack(activity.getString(R.string.net_error));
                }
            }
        }, new ActionCallback() {
            @Override
            public void run() throws Exception {
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Downloads the item at index and, through onComplete, moves on to index + 1, so the list is
     * walked by callbacks rather than by a loop. Retries re-enter with the same index.
     */
    private void startBatchDownloadAt(final int index,
                                      final List<DownloadInfo> downloadList,
                                      final long total,
                                      final Consumer<Boolean> callback) {
        // Past the end: success is reported at once, and 200 ms later the dialog shows the success
        // state before being dismissed and cleared, so the next batch builds a new one.
        if (index >= downloadList.size()) {
            try {
                callback.accept(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (activity != null) {
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(100);
                        progressDialog.showStatus(R.drawable.base_ic_success, activity.getString(R.string.download_success));
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }, 200);
            }
            setKeepScreenOn(false);
            return;
        }
        // Recorded so that stopDownload can find the URL now running.
        currentIndex = index;
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        final String url = downloadList.get(index).url;
        final String md5 = downloadList.get(index).md5;
        long downloadedC = downloadList.get(index).fileSize;
        // Bytes of the items before this one, counted as done: for sizes 100, 200 and 300 at index
        // 2 this is 300.
        long downloaded = 0;
        for (int i = 0; i < index; i++) {
            downloaded += downloadList.get(i).fileSize;
        }
        // The dialog is set up only for the first item, including when item 0 is retried; later
        // items keep the dialog already shown.
        if (index == 0) {
            if (progressDialog == null) {
                // Its close button opens the cancel confirmation instead of stopping at once.
                progressDialog = new ProgressDialog.ProgressBuilder()
                        .setIndeterminate(false)
                        .setCloseVisible(true)
                        .setCloseListener(this::onProgressCancelClick)
                        .build(activity);
            }
            progressDialog.setMessage(activity.getString(R.string.downloading2));
            // Made non-cancelable; its cancel listener stops the running item.
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopDownload();
                }
            });
            progressDialog.setProgress(0);
            progressDialog.setMessage(activity.getString(R.string.file_download_progress, "0"));
            progressDialog.show();
        }
        final long cur = downloaded;
        AppLogger.infoTag(TAG, " startDownload url " + index + " " + cur + "  total " + total);
        downloadManager.startDownload(url, md5, new DownloadListener() {
            @Override
            public void onProgress(long fileTotal, long current) {
                retryCount = 0;
                // Overall percent: with 300 bytes done before this item, current at 150 and a
                // total of 600, the result is 450*100/600 = 75.
                int progress = (int) ((cur + current) * 100 / total);
                long speed = 0;
                if (lastBytes < 0) {
                    lastBytes = current;
                    lastTime = System.currentTimeMillis();
                } else {
                    if (System.currentTimeMillis() - lastTime > 300) {
                        speed = current - lastBytes;
                        if (speed < 0) {
                            speed = 0;
                        }
                        speed = speed * 1000 / (System.currentTimeMillis() - lastTime);
                        lastBytes = current;
                        lastTime = System.currentTimeMillis();
                    }
                }
                progressDialog.setProgress(progress);
                progressDialog.setMessage(activity.getString(R.string.file_download_progress, String.valueOf(progress)));
            }

            @Override
            public void onStorageUnavailable() {
                AppLogger.debugTag(TAG, "onStorageUnavailable " + url);
                // Blocks the automatic retry, closes the dialog and reports failure; later items
                // are not started.
                retryCount = 1;
                progressDialog.dismiss();
                setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_storage_unavailable));
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMd5Checking() {
                AppLogger.debugTag(TAG, "onMD5 " + url);
                // Once MD5 checking starts, an error skips the immediate retry.
                retryCount = 1;
            }

            @Override
            public void onAlreadyDownloaded() {
                AppLogger.debugTag(TAG, "alreadyDownload " + url);
            }

            @Override
            public void onCancelled() {
                AppLogger.debugTag(TAG, "onCancelled " + url);

                // Reports failure without dismissing the dialog; onConfirmCancelClick dismisses it
                // when the user cancelled from the close button.
                setKeepScreenOn(false);
                try {
                    callback.accept(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(File file) {
                AppLogger.debugTag(TAG, "onComplete " + url + " file " + file.getAbsolutePath() + " cur " + cur);

                // Moves on to the next item; retryCount isn't reset here, only by progress.
                startBatchDownloadAt(index + 1, downloadList, total, callback);
            }

            @Override
            public void onError() {
                AppLogger.debugTag(TAG, "onError " + url);
                // Same retry test as the single path, but the second check runs after 1 s instead
                // of 3 s.
                if (retryCount < 1 && NetworkUtils.isNetworkAvailable() &&
                        (mobileConfirmed || !NetworkUtils.isMobileDataConnected())) { // 中途网络断开不再重试
                    retryCount++;
                    AppLogger.debugTag(TAG, " onError retry!!");
                    startBatchDownloadAt(index, downloadList, total, callback);
                } else {
                    activity.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onBatchDownloadError(index, downloadList, total, callback);
                        }
                    }, 1000);
                }
            }
        }, true);
    }

    /**
     * Delayed second chance for a batch item: repeats the retry test, and otherwise clears the
     * screen flag and asks the user. The progress dialog stays up behind the alert until one of
     * its buttons dismisses it.
     */
    private void onBatchDownloadError(final int index,
                                      final List<DownloadInfo> downloadList,
                                      final long total,
                                      final Consumer<Boolean> callback) {
        if (retryCount < 1 && NetworkUtils.isNetworkAvailable() &&
                (mobileConfirmed || !NetworkUtils.isMobileDataConnected())) { // 中途网络断开不再重试
            retryCount++;
            AppLogger.debugTag(TAG, " onError retry!!");
            startBatchDownloadAt(index, downloadList, total, callback);
        } else {
            setKeepScreenOn(false);

            // No alert is shown for a finishing or destroyed activity.
            if (activity.isFinishing() || activity.isDestroyed())
                return;

            MessageDialog alertDialog = new MessageDialog(activity);
            if (!NetworkUtils.isNetworkAvailable()) {
                alertDialog.setMessage(activity.getString(R.string.net_error));
                alertDialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            } else {
                alertDialog.setMessage(activity.getString(R.string.download_err_alert));
                alertDialog.setLeftButton(activity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
                alertDialog.setRightButton(activity.getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry resumes at the failed item, so items already finished are not
                        // requested again; permission and mobile data are not checked again.
                        startBatchDownloadAt(index, downloadList, total, callback);
                    }
                });
            }
            alertDialog.show();
        }
    }

    /**
     * Stops only the batch item at currentIndex; later items start only from onComplete. Does
     * nothing before any batch has run.
     */
    public void stopDownload() {
        if (downloadList == null) {
            return;
        }
        if (currentIndex >= downloadList.size()) {
            return;
        }
        String url = downloadList.get(currentIndex).url;
        if (downloadManager != null) {
            boolean result = downloadManager.stopDownload(url);
            AppLogger.debugTag(TAG, "stopDownload: " + url + " result :" + result);
        }
    }

    /**
     * Stops one URL in the manager; empty URLs are ignored, as is a manager that hasn't been built
     * yet.
     */
    public void cancelDownload(String url) {
        if (downloadManager != null && !TextUtils.isEmpty(url)) {
            downloadManager.stopDownload(url);
        }
    }

    /**
     * Applies the same stop to each listed item.
     */
    public void cancelDownloads(List<DownloadInfo> downloadInfos) {
        for (DownloadInfo downloadInfo : downloadInfos) {
            if (downloadManager != null && !TextUtils.isEmpty(downloadInfo.url)) {
                downloadManager.stopDownload(downloadInfo.url);
            }
        }
    }

    /**
     * Builds the path from the manager's directory and a file name derived from the URL, creating
     * the manager first if needed so the lookup works before any download.
     */
    public File getDownloadFile(String url) {
        if (downloadManager == null) {
            ensureDownloadManager();
        }
        return new File(downloadManager.getDownloadDir(), new FileNameGenerator().generate(url));
    }

    /**
     * Builds the manager once: files go under FileUtil.getFilesSubPath(savePath), at most
     * threadCount jobs run, and names come from a FileNameGenerator, the same type getDownloadFile
     * uses for its lookups.
     */
    private void ensureDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadTask.DownloadManagerBuilder(activity)
                    .setDownloadDir(new File(FileUtil.getFilesSubPath(savePath)))
                    .setMaxNumJobs(threadCount)
                    .setFileNameGenerator(new FileNameGenerator())
                    .build();
        }
    }

    private void onProgressCancelClick(View v) {
        showCancelConfirmDialog();
    }

    /**
     * Asks before cancelling; declining only closes this alert, and the batch continues.
     */
    private void showCancelConfirmDialog() {
        MessageDialog alertDialog = new MessageDialog(activity);
        alertDialog.setMessage(activity.getString(R.string.download_cancel_confirm));
        alertDialog.setLeftButton(activity.getString(R.string.cancel), view ->
                alertDialog.dismiss());
        alertDialog.setRightButton(activity.getString(R.string.confirm), this::onConfirmCancelClick);
        alertDialog.show();
    }

    /**
     * Stops the current item and closes the progress dialog but leaves the field set, so the next
     * batch reuses this dialog.
     */
    private void onConfirmCancelClick(View v) {
        stopDownload();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
