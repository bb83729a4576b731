/*
 * Downloads the data file described by an EdogStatus for ElectronicDogDataActivity behind a
 * progress dialog. requestDownload stores the status and callback and asks for write-storage
 * permission. It then opens the dialog, which starts the DownloadTask transfer into a folder under
 * the province data path. The listener turns byte counts into a percent and a speed. On completion
 * it saves a copy of the status carrying the file path through EdogDataManager, calls the callback
 * and broadcasts the copy locally. Closing the dialog cancels the transfer and asks for
 * confirmation: declining restarts it, and confirming cancels the dialog.
 */
package com.mibetro.dashcam.manager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.ui.activity.ElectronicDogDataActivity;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import java.io.File;

/**
 * 下载控制器
 */
public class EdogDownloadController {
    /**
     * The host activity supplies dialogs, strings, snackbars, permissions and the broadcast
     * context. The view only ever has its keep-screen-on flag cleared when a download ends.
     */
    private ElectronicDogDataActivity activity;
    private View view;

    /**
     * One DownloadTask per controller, built in the constructor. Every start and cancel goes
     * through it and is keyed by the download URL.
     */
    private DownloadTask downloadManager;
    private HorizontalProgressDialog progressDialog;
    /**
     * Set by requestDownload and read by onComplete, which copies its fields into the saved
     * record.
     */
    private EdogStatus status;
    /**
     * Speed sampling state. lastBytes stays -1 until the first progress callback records a
     * baseline. Each downloadFile call resets both fields, so a restart after a cancel measures
     * speed afresh.
     */
    private long lastTime;
    private long lastBytes;

    private MessageDialog alertDialog;
    private DownloadCallback callback;

    public EdogDownloadController(ElectronicDogDataActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        initDownloadManager();
    }

    private void downloadFile(String url) {
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        downloadManager.download(url, null, new DownloadListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onStorageUnavailable() {
                // Each terminal outcome (storage unavailable, complete, error) dismisses the
                // progress dialog and clears keep-screen-on. onPause and onStop do neither.
                progressDialog.dismiss();
                view.setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onComplete(File file) {
                // Saves a new status object rather than the one passed in. It carries the original
                // fields plus download state 1 and the local file path. The callback runs after
                // the save and before the broadcast.
                EdogStatus status1 = new EdogStatus();
                status1.setAdcode(status.getAdcode());
                status1.setDownloadUrl(status.getDownloadUrl());
                status1.setSize(status.getSize());
                status1.setVersion(status.getVersion());
                status1.setDownloadState(1);
                status1.setMd5(status.getMd5());
                status1.setFilePath(file.getPath());
                EdogDataManager.getInstance(activity).saveStatus(status1, 0);
                if (callback != null) {
                    callback.onSuccess();
                }
                broadcastStatus(status1);
                progressDialog.setPercent("", 100);
                progressDialog.dismiss();
                view.setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_success));
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                view.setKeepScreenOn(false);
                activity.showSnack(activity.getString(R.string.download_fail));
            }

            @Override
            public void onProgress(long total, long completed) {
                // total must be non-zero, because zero makes this long division throw
                // ArithmeticException. For example, 3,000 of 12,000 bytes gives 25.
                int percent = (int) (completed * 100 / total);
                long speed = 0;
                if (lastBytes < 0) {
                    lastBytes = completed;
                    lastTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastTime > 300) {
                    long time = System.currentTimeMillis() - lastTime;
                    long result = completed - lastBytes;
                    if (result < 0) {
                        result = 0;
                    }
                    speed = 1000 * (result) / time;
                    lastBytes = completed;
                    lastTime = System.currentTimeMillis();
                }
                if (speed > 0) {
                    progressDialog.setPercent(FileUtil.formatSizeWithSuffix(speed, "B", 1) + "/s", percent);
                } else {
                    progressDialog.setProgress(percent);
                }
            }
        }, true);
    }

    private void initDownloadManager() {
        // Files are written under the files sub path for DashCamUtils.getProvinceDataPath and
        // named by FileNameGenerator.
        downloadManager = new DownloadTask.DownloadManagerBuilder(activity)
                .setDirectory(new File(FileUtil.getFilesSubPath(DashCamUtils.getProvinceDataPath())))
                .setFileNameGenerator(new FileNameGenerator())
                .build();
    }

    private void downloadInternal(final EdogStatus status) throws Exception {
        showProgressDialog(status);
    }


    private void broadcastStatus(EdogStatus status) {
        // A LocalBroadcastManager broadcast reaches only receivers in this app process. They match
        // on the action string and read the status from the Serializable extra.
        Intent intent = new Intent("EdogDataDownLoadManagerFragment");
        Bundle bundle = new Bundle();
        bundle.putSerializable("EdogDataDownLoadManagerFragment_key_data", status);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }


    private void showProgressDialog(final EdogStatus status) {
        progressDialog = new HorizontalProgressDialog(activity);
        progressDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_downloading));
        progressDialog.setPercent("0%", 0);
        // Cancelling the progress dialog, including through the confirm button, cancels the
        // transfer for this URL.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadManager.cancel(status.getDownloadUrl());
            }
        });
        progressDialog.setCloseListener(new DownloadDialogListener(this, status));
        progressDialog.show();
        // The transfer starts only after the dialog has been built, because the listener callbacks
        // all use progressDialog.
        downloadFile(status.getDownloadUrl());
    }

    public void requestDownload(final EdogStatus status, DownloadCallback callback) {
        this.status = status;
        this.callback = callback;
        // The download starts from the action passed to requestPermissions once write-storage
        // permission is available.
        activity.requestPermissions(() -> {
            downloadInternal(status);
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A non-static inner class that still keeps an explicit controller reference, which its nested
     * button listeners reach through.
     */
    class DownloadDialogListener implements HorizontalProgressDialog.OnCloseListener {

        final EdogDownloadController controller;
        final EdogStatus status;

        DownloadDialogListener(EdogDownloadController controller, EdogStatus status) {
            this.controller = controller;
            this.status = status;
        }

        @Override
        public void onClose() {
            // The transfer is cancelled before the user is asked, so both declining and dismissing
            // the prompt must call downloadFile again to carry on.
            controller.downloadManager.cancel(status.getDownloadUrl());
            controller.alertDialog = new MessageDialog(controller.activity);
            controller.alertDialog.setMessage(controller.activity.getString(R.string.download_cancel_message));
            controller.alertDialog.setLeftButton(controller.activity.getString(R.string.cancel), new CancelClickListener(this));
            controller.alertDialog.setRightButton(controller.activity.getString(R.string.confirm), new ConfirmClickListener(this));
            controller.alertDialog.setOnCancelListener(new DialogCancelListener(this));
            controller.alertDialog.show();
        }

        class CancelClickListener implements View.OnClickListener {

            final DownloadDialogListener dialogListener;

            CancelClickListener(DownloadDialogListener dialogListener) {
                this.dialogListener = dialogListener;
            }

            @Override
            public void onClick(View v) {
                // Declining to stop restarts the download for the same URL, which also resets the
                // speed baseline.
                dialogListener.controller.downloadFile(dialogListener.status.getDownloadUrl());
            }
        }

        class ConfirmClickListener implements View.OnClickListener {

            final DownloadDialogListener dialogListener;

            ConfirmClickListener(DownloadDialogListener dialogListener) {
                this.dialogListener = dialogListener;
            }

            @Override
            public void onClick(View v) {
                // Cancelling progressDialog fires its cancel listener, which calls
                // downloadManager.cancel for the URL once more.
                dialogListener.controller.progressDialog.cancel();
            }
        }

        class DialogCancelListener implements DialogInterface.OnCancelListener {

            final DownloadDialogListener dialogListener;

            DialogCancelListener(DownloadDialogListener dialogListener) {
                this.dialogListener = dialogListener;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing the confirmation without choosing acts like the Cancel button and
                // restarts the download.
                dialogListener.controller.downloadFile(dialogListener.status.getDownloadUrl());
            }
        }
    }

    /**
     * onSuccess runs after the finished record is saved. onCancel is not invoked by this class.
     */
    public interface DownloadCallback {

        void onSuccess();

        void onCancel();
    }
}
