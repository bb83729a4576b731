/*
 * Downloads one dashcam media file behind a progress dialog, then passes the file through
 * DashCamUtils to process it and save it as a media item before showing a success dialog. The flow
 * starts at requestPermissionAndDownload, which hands beginDownload to the activity's permission
 * request for external storage writes. beginDownload builds the DownloadTask, shows the dialog and
 * starts the transfer. Package-private fields are shared with the close, resume and cancel
 * listeners, which stop the task, prompt the user and restart the same URL through startDownload.
 */
package com.mibetro.dashcam.manager;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;

import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import io.reactivex.ObservableSource;
import io.reactivex.internal.functions.Functions;

import java.io.File;

@Deprecated
public class MediaDownloader {

    /**
     * Fields without private are read and written by DownloadCloseListener and the listeners it
     * creates.
     */
    BaseDeviceActivity activity;
    DownloadTask downloader;
    HorizontalProgressDialog progressDialog;
    private MediaFileItem fileItem;
    MessageDialog cancelDialog;
    private View screenView;
    private String downloadUrl;
    /**
     * lastBytes and lastTime hold the previous speed sample; a lastBytes of -1 means no sample has
     * been taken yet.
     */
    private long lastBytes;
    private long lastTime;

    public MediaDownloader(BaseDeviceActivity activity, MediaFileItem fileItem, String downloadUrl, View screenView) {
        this.activity = activity;
        this.fileItem = fileItem;
        this.downloadUrl = downloadUrl;
        this.screenView = screenView;
    }

    void startDownload(final String url) {
        // Resets the sampler so a restart from the prompt does not measure against the previous
        // run's byte count.
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long size, long downloaded) {
                // Gives an integer percent, e.g. 2,500 of 10,000 bytes gives 25.
                int p = (int) ((downloaded * 100) / size);

                long speed = 0;
                // The first callback only records a sample. Later callbacks compute a speed only
                // once more than 300 ms have passed, and in between speed stays 0.
                if (lastBytes >= 0) {
                    if (System.currentTimeMillis() - lastTime > 300) {
                        long dt = System.currentTimeMillis() - lastTime;
                        long db = downloaded - lastBytes;
                        // Keeps the reported speed from going negative when the byte count drops.
                        if (db < 0)
                            db = 0;
                        // Bytes per second, e.g. 600,000 bytes over 400 ms gives 1,500,000.
                        speed = db * 1000 / dt;

                        lastBytes = downloaded;
                        lastTime = System.currentTimeMillis();
                    }
                } else {
                    lastBytes = downloaded;
                    lastTime = System.currentTimeMillis();
                }


                // A fresh speed sample updates the label with a formatted rate; otherwise only the
                // bar moves.
                if (speed > 0) {
                    progressDialog.setPercent(FileUtil.formatSizeWithSuffix(speed, "B", 1) + "/s", p);
                } else {
                    progressDialog.setProgress(p);
                }
            }

            // Always closes the dialog and clears keep-screen-on, but processes only a file that
            // exists and is non-empty; otherwise it ends with no message.
            private void finishDownload(final File file) {
                progressDialog.setPercent("", 100);
                progressDialog.dismiss();
                screenView.setKeepScreenOn(false);

                if (file.exists() && file.length() > 0) {
                    // Observes the downloaded file, chains the save, shows a failure snack on
                    // error, and shows the success dialog 500 ms after completion. The
                    // subscription is registered with the activity.
                    activity.addDisposable(DashCamUtils.observeMediaFile(activity.getType2(), file, fileItem, fileItem.getHasRS()!=null && fileItem.getHasRS(),DashCamUtils.isHisiFamilyModel(activity.getPluginName()))
                            .flatMap((outputFile) -> buildSaveObservable(file, outputFile))
                            .subscribe(Functions.emptyConsumer(),
                                    throwable -> activity.handler.post(() -> activity.showSnack(activity.getString(R.string.download_fail))),
                                    () -> activity.handler.postDelayed(() -> showSuccessDialog(), 500)));
                }
            }

            // Saves the downloaded file together with the processed output, the item time and the
            // activity's device fields; fps is parsed from the raw string and may be null.
            private ObservableSource buildSaveObservable(final File file, File outputFile) throws Exception {
                return DashCamUtils.saveMediaItem(file, (short) 0, resolveFileTime(),
                        activity.getChannel(), activity.getModule(), activity.getType2(), activity.getCurrentDeviceId(), outputFile, true, DashCamUtils.parseFloatOrNull(fileItem.getFpsRaw()));
            }

            private void showSuccessDialog() {
                // Skipped if the activity was destroyed or is finishing by the end of the 500 ms
                // delay.
                if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                    DashCamUtils.showDownloadSuccessDialog(activity, (short) 0, activity.deviceId);
                }
            }

            @Override
            public void onComplete(File file) {
                finishDownload(file);
            }

            @Override
            public void onStorageUnavailable() {
                // Like onError, undoes the dialog and keep-screen-on before telling the user.
                progressDialog.dismiss();
                screenView.setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                screenView.setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_fail));
            }

            @Override
            public void onPause() {

            }
        }, true);
    }

    private Long resolveFileTime() {
        // Uses the current time when the item carries no file time.
        return fileItem.getFileTime() == null ? System.currentTimeMillis() : fileItem.getFileTime();
    }

    private void initDownloader() {
        // A new task is built on each beginDownload, while a restart from the prompt reuses the
        // existing one.
        downloader = new DownloadTask.DownloadManagerBuilder(activity).setFileNameGenerator(new FileNameGenerator()).build();
    }

    private void beginDownload() throws Exception {
        initDownloader();
        showProgressAndDownload(downloadUrl);
    }

    private void showProgressAndDownload(final String url) {
        progressDialog = new HorizontalProgressDialog(activity);
        progressDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_downloading));
        progressDialog.setPercent("0%", 0);
        // Cancelling the progress dialog stops the transfer for this URL.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                downloader.stop(url);
            }
        });
        // The close control stops the transfer and asks for confirmation through
        // DownloadCloseListener.
        progressDialog.setCloseListener(new DownloadCloseListener(this, url));
        progressDialog.show();
        // The dialog is shown before the transfer starts, so progress callbacks always find it.
        startDownload(url);
    }

    /**
     * Works before any download has begun, since both dialogs stay null until created.
     */
    public void dismissDialogs() {
        if (cancelDialog != null && cancelDialog.isShowing())
            cancelDialog.dismiss();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
    }

    public void requestPermissionAndDownload() {
        activity.requestPermissions(this::beginDownload, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
