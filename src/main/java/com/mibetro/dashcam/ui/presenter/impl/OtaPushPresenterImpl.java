/*
 * Pushes a firmware file to the dash camera while keeping the user informed through a progress
 * dialog and message dialogs. start() either uploads the file directly or first extracts a zip on
 * a worker thread, keeps a single extracted file and hands it to uploadFile() on the activity's
 * handler. uploadFile() drives a FileUploader whose callbacks update the progress dialog and, on
 * completion, show a success dialog or a retry prompt. For the "MAIDashCam" plugin, success can
 * continue into a shutdown request through CardOkRequest. The cancelled flag and the two dialog
 * fields are shared by the upload callbacks, the extraction thread and the lifecycle hooks.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.cardvapi.CardOkRequest;
import com.mibetro.dashcam.interactor.cardvapi.FileUploader;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.presenter.LifecyclePresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.NetworkUtils;

import java.io.File;
import java.util.List;

import callback.Consumer2;
import callback.ResponseCallback2;

/**
 * DC OTA 升级Presenter
 */

public class OtaPushPresenterImpl implements LifecyclePresenter {


    private FWUpgradeActivity activity;
    private File file;
    private MessageDialog messageDialog;
    private HorizontalProgressDialog uploadDialog;
    /**
     * Checked by progress callbacks and posted extraction results so they do nothing after
     * cancelUpload() or onDestroy(); uploadFile() and uploadZipFile() clear it again.
     */
    private boolean cancelled;
    private FileUploader fileUploader;


    /**
     * Byte count at the last speed sample, with -1 meaning no sample has been taken yet for the
     * current upload.
     */
    private long lastUploadedBytes;
    private long lastProgressTime;
    /**
     * File kept from the extracted zip; it is written by the extraction thread and read on the
     * handler thread and in onDestroy().
     */
    private File unzipFile;

    public OtaPushPresenterImpl(FWUpgradeActivity activity, File file) {
        this.activity = activity;
        this.file = file;
    }

    /**
     * Reports a ready state at once; an exception thrown by the callback is printed and swallowed.
     */
    @Override
    public void observeState(Consumer2<Boolean> callback) {
        try {
            callback.accept(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The choice rests only on the ".zip" suffix, which is case-sensitive, so "FW.ZIP" is uploaded
     * as is.
     */
    @Override
    public void start() {
        if (file.getName().endsWith(".zip")) {
            uploadZipFile(0, file);
        } else {
            uploadFile(0, file);
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    /**
     * The upload dialog is cancelled rather than dismissed so the cancel listener set in
     * uploadFile() can run and stop the transfer; the zip-extraction dialog has no such listener.
     */
    @Override
    public void onPause(LifecycleOwner owner) {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.cancel();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // A zip still being extracted then starts no upload and shows no dialog.
        cancelled = true;
        // Only the extracted copy is deleted, never the source file, and the deletion runs off the
        // calling thread with any failure ignored.
        if (unzipFile != null && unzipFile.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        unzipFile.delete();
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * retryTime counts user retries and starts at 0; each failure offers a retry that calls this
     * method again with the same file and retryTime plus one.
     */
    public void uploadFile(final int retryTime, final File file) {
        // A dialog that is still showing is reused, as happens when the zip path hands over, and
        // only its listeners are replaced below.
        if (uploadDialog == null || !uploadDialog.isShowing()) {
            uploadDialog = new HorizontalProgressDialog(activity);
            uploadDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            uploadDialog.setPercent("", 0);
            uploadDialog.show();
        }
        uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 停止上传
                cancelUpload();
            }
        });
        // The close button does not stop the upload directly: it asks for confirmation, and
        // confirming cancels the progress dialog, which goes through the cancel listener above.
        uploadDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
                messageDialog = new MessageDialog(activity);
                messageDialog.setMessage(activity.getString(R.string.dc_device_ota_push_cancel));
                messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                messageDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uploadDialog != null) {
                            uploadDialog.cancel();
                        }
                    }
                });
                messageDialog.show();
            }
        });
        // The speed baseline and cancelled are reset before a new uploader starts, so stale
        // samples or an earlier cancel cannot affect a retry.
        lastUploadedBytes = -1;
        lastProgressTime = System.currentTimeMillis();
        cancelled = false;
        // The screen is kept on for the transfer and released again in onCancelled2() and
        // onFinished().
        activity.setScreenOn(true);
        NetworkUtils.bindProcessToWifi(activity, false);
        fileUploader = new FileUploader(activity, new FileUploader.UploadListener() {
            @Override
            public void onProgress(long maxProgress, long progress) {
                if (cancelled) return;
                // For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
                int percent = (int) (progress * 100 / maxProgress);
                long speed = 0;
                // The first callback only records a baseline, so speed stays 0 and the plain
                // setProgress branch is taken.
                if (lastUploadedBytes < 0) {
                    lastUploadedBytes = progress;
                    lastProgressTime = System.currentTimeMillis();
                } else {
                    // Speed is sampled only after more than 300 ms. For example, 300000 new bytes
                    // over 400 ms gives 300000 * 1000 / 400 = 750000 bytes per second. A negative
                    // difference is clamped to 0.
                    if (System.currentTimeMillis() - lastProgressTime > 300) {
                        speed = (progress - lastUploadedBytes) * 1000 / (System.currentTimeMillis() - lastProgressTime);
                        speed = speed < 0 ? 0 : speed;
                        lastUploadedBytes = progress;
                        lastProgressTime = System.currentTimeMillis();
                    }
                }
                // The computed speed only chooses between setPercent and setProgress; its value is
                // never shown.
                if (speed > 0) {
                    uploadDialog.setPercent("", percent);
                } else {
                    uploadDialog.setProgress(percent);
                }
            }

            @Override
            public void onCancelled2() {
                activity.setScreenOn(false);
            }

            @Override
            public void onFinished(boolean success) {
                activity.setScreenOn(false);
                uploadDialog.dismiss();
                uploadDialog = null;
                if (success) {
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    messageDialog = new MessageDialog(activity);
                    // Only this plugin gets the reboot prompt. Cancel there replaces it with the
                    // plain success info, and upgrade moves on to the shutdown dialog.
                    if ("MAIDashCam".equals(activity.getPluginName())) {
                        messageDialog.setMessage(activity.getString(R.string.dc_70mai_device_ota_push_success_reboot));
                        messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (messageDialog != null && messageDialog.isShowing()) {
                                    messageDialog.dismiss();
                                }
                                messageDialog = new MessageDialog(activity);
                                messageDialog.setMessage(activity.getString(R.string.dc_device_ota_push_success_info));
                                messageDialog.setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), null);
                                messageDialog.show();
                            }
                        });
                        messageDialog.setRightButton(activity.getString(R.string.dc_70mai_upgrade), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showShutdownDialog();
                            }
                        });
                    } else {
                        messageDialog.setDialogTitle(activity.getString(R.string.dc_device_ota_push_success));
                        messageDialog.setMessage(activity.getString(R.string.dc_device_ota_push_success_info));
                        messageDialog.setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), null);
                    }
                    messageDialog.show();
                } else {
                    // Retries start at 0, so when the call made with retryTime 3 fails the
                    // activity is finished, and the retry dialog is still built after that.
                    if (retryTime > 2) {
                        activity.finish();
                    }
                    if (messageDialog != null && messageDialog.isShowing()) {
                        messageDialog.dismiss();
                    }
                    messageDialog = new MessageDialog(activity);
                    messageDialog.setMessage(activity.getString(R.string.dc_device_ota_push_error_info));
                    messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                    messageDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadFile(retryTime + 1, file);
                        }
                    });
                    messageDialog.show();
                }
            }
        });
        // The file is uploaded under a name derived from the plugin name, not under its local
        // name.
        fileUploader.uploadNamed(file, DashCamUtils.getFirmwareFileName(activity.getPluginName()));
    }

    /**
     * cancelled is set before cancelling the uploader so that progress callbacks arriving
     * meanwhile are dropped.
     */
    private void cancelUpload() {
        cancelled = true;
        if (fileUploader != null) {
            fileUploader.cancel2();
        }
    }

    private void showShutdownDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        messageDialog = new MessageDialog(activity);
        messageDialog.setMessage(activity.getString(R.string.dc_70mai_device_ota_push_shutdown));
        messageDialog.setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestShutdown();
            }
        });
        // Touching outside does not dismiss this dialog, so the user has to confirm before the
        // shutdown request is sent.
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.show();
    }

    /**
     * The activity's progress dialog stays up until one of the two callbacks hides it.
     */
    private void requestShutdown() {
        activity.showProgressDialog();
        new CardOkRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errCode, String errMsg) {
                activity.hideProgressDialog();
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
                messageDialog = new MessageDialog(activity);
                messageDialog.setDialogTitle(activity.getString(R.string.dc_70mai_device_ota_push_shutdown_error));
                // On error the activity stays open and shows the shutdown error title above the
                // upload-success information.
                messageDialog.setMessage(activity.getString(R.string.dc_device_ota_push_success_info));
                messageDialog.setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), null);
                messageDialog.show();
            }

            // Any response finishes the activity; the Boolean value is not inspected.
            @Override
            public void onResponse(Boolean ok) {
                activity.hideProgressDialog();
                activity.finish();
            }
        }).request();
    }

    /**
     * A new progress dialog is always created here with no cancel listener, so pausing only closes
     * it and extraction keeps running.
     */
    private void uploadZipFile(final int retryTime, final File file) {
        cancelled = false;
        uploadDialog = new HorizontalProgressDialog(activity);
        uploadDialog.setMessage(activity.getString(R.string.dc_device_ota_push_progress_uploading));
        uploadDialog.setPercent("", 0);
        // The close button is made to do nothing while the zip is being extracted.
        uploadDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
            }
        });
        uploadDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File resultFile = null;
                    // Extraction and the pruning below run on a worker thread; every extracted
                    // file except the chosen one is deleted.
                    List<File> files = FileUtil.unzipFile(file);
                    for (File f : files) {
                        if (!f.exists()) {
                            continue;
                        }
                        if (resultFile == null) {
                            resultFile = f;
                            continue;
                        }
                        // keep the SD_CarDV image, otherwise the largest extracted file
                        if (!f.getName().contains("SD_CarDV") && (resultFile.getName().contains("SD_CarDV") || f.length() <= resultFile.length())) {
                            // Ties keep the earlier file. When both names contain SD_CarDV, the
                            // later one wins because the first test fails. For example, with a.bin
                            // at 10 MB and b.bin at 20 MB, a.bin is deleted and b.bin is kept.
                            f.delete();
                        } else {
                            resultFile.delete();
                            resultFile = f;
                        }
                    }
                    unzipFile = resultFile;
                    if (unzipFile != null) {
                        // Dialogs and the upload are started through the activity's handler. The
                        // cancelled check skips the upload if the presenter was destroyed during
                        // extraction.
                        activity.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cancelled) return;
                                uploadFile(0, unzipFile);
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when extraction throws or yields no existing file. This failure dialog
                // takes the place of the progress dialog.
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) return;
                        uploadDialog.dismiss();
                        uploadDialog = null;
                        if (retryTime > 2) {
                            activity.finish();
                        }
                        if (messageDialog != null && messageDialog.isShowing()) {
                            messageDialog.dismiss();
                        }
                        messageDialog = new MessageDialog(activity);
                        messageDialog.setMessage(activity.getString(R.string.dc_device_ota_push_error_info));
                        messageDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                        messageDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A retry extracts the original zip again instead of reusing
                                // anything from the previous attempt.
                                uploadZipFile(retryTime + 1, file);
                            }
                        });
                        messageDialog.show();
                    }
                });
            }
        }).start();
    }


}
