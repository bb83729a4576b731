/*
 * Pushes a firmware file to a dash cam in segments and drives the progress and result dialogs on
 * the given activity. start() first asks the device for its OTA status, passing a segment count
 * derived from the file length. Depending on the reported "wrong" field, it either offers to
 * finish an upload the device already has, shows a failure dialog, or resumes through
 * HisiSegmentUploader. After a successful upload, queryUploadStatus() sends the start request and
 * shows success or failure. Both dialog fields are shared by all callbacks and are replaced each
 * time, with any showing dialog dismissed first.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOtaStatusInteractor;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiSegmentUploader;
import com.mibetro.dashcam.model.hisi.HisiOtaStatus;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.presenter.LifecyclePresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.io.File;

import callback.Consumer2;
import callback.ResponseCallback2;

public class HisiOtaPushPresenterImpl implements LifecyclePresenter {

    private FWUpgradeActivity activity;
    private File file;
    private String md5;
    private String version;
    private MessageDialog resultDialog;
    private HorizontalProgressDialog progressDialog;
    private HisiSegmentUploader hisiUpdateUploader;
    /**
     * Computed once in the constructor and passed to segmentCount in both device requests, so a
     * later change to the file is not seen.
     */
    private long fileLength;

    /**
     * A value of -1 means no progress sample has been taken yet; onProgress uses this field and
     * lastTime to measure the upload speed.
     */
    private long lastBytes;
    private long lastTime;
    /**
     * Set by cancelUpload and cleared by every startUpload; while it is true, onProgress ignores
     * further callbacks.
     */
    private boolean cancelled;

    public HisiOtaPushPresenterImpl(final FWUpgradeActivity activity, File file, String md5, String version) {
        this.activity = activity;
        this.file = file;
        this.md5 = md5;
        this.version = version;
        // A null or missing file gives a length of 0, and that 0 is what both status requests
        // receive as the segment count input.
        this.fileLength = file != null && file.exists() ? file.length() : 0;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        // cancel is used rather than dismiss so that the cancel listener set in startUpload can
        // stop a running upload when the activity pauses.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void observeState(Consumer2<Boolean> subscriber) {
        try {
            // Reports the ready state immediately and only once; an exception thrown by the
            // subscriber is printed, not passed on.
            subscriber.accept(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        // An already showing progress dialog is reused, so a retry from the failure dialog does
        // not stack a second one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            progressDialog.setPercent("", 0);
            progressDialog.show();
        }
        HisiOtaStatusInteractor interactor = new HisiOtaStatusInteractor(activity, new ResponseCallback2<HisiOtaStatus>() {
            @Override
            public void onError(int errcode, String errmsg) {
                progressDialog.dismiss();
                progressDialog = null;
                showPushFailDialog();
            }

            @Override
            public void onResponse(HisiOtaStatus result) {
                // "uploadfinished" means the device already holds the image. Confirming skips the
                // upload and goes straight to queryUploadStatus; cancelling leaves the progress
                // dialog closed and does nothing more.
                if (result != null && "uploadfinished".equals(result.getWrong())) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    if (resultDialog != null && resultDialog.isShowing()) {
                        resultDialog.dismiss();
                    }
                    resultDialog = new MessageDialog(activity);
                    resultDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_already_exist));
                    resultDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                    resultDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.showLoading();
                            queryUploadStatus();
                        }
                    });
                    resultDialog.show();
                } else if (result != null && !TextUtils.isEmpty(result.getWrong()) && !"md5check".equals(result.getWrong())) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showPushFailDialog();
                } else {
                    // resume from the segment before the last one the device reports as received
                    int start = 0;
                    if (result != null && !TextUtils.isEmpty(result.getRecv())) {
                        try {
                            // A non-numeric recv value leaves start at 0. For example, recv "5"
                            // resumes at segment 4, while "1" or "0" restarts from segment 0.
                            start = Integer.valueOf(result.getRecv());
                        } catch (Exception ignored) {}
                    }
                    startUpload(start > 1 ? start - 1 : 0);
                }
            }
        });
        interactor.requestOtaStatus(getDeviceModel(), version, md5, HisiSegmentUploader.segmentCount(fileLength));
    }

    /**
     * Reached after a successful upload or from the "already exist" confirm button. The progress
     * dialog is null-checked because the confirm path has already cleared it.
     */
    private void queryUploadStatus() {
        HisiOtaStatusInteractor interactor = new HisiOtaStatusInteractor(activity, new ResponseCallback2<HisiOtaStatus>() {
            @Override
            public void onError(int errcode, String errmsg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.hideLoading();
                showPushFailDialog();
            }

            @Override
            public void onResponse(HisiOtaStatus result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.hideLoading();
                // A null result, an empty "wrong" value or "uploadfinished" all count as success;
                // any other value shows the failure dialog.
                if (result == null || TextUtils.isEmpty(result.getWrong()) || "uploadfinished".equals(result.getWrong())) {
                    if (resultDialog != null && resultDialog.isShowing()) {
                        resultDialog.dismiss();
                    }
                    resultDialog = new MessageDialog(activity);
                    resultDialog.setTitle(activity.getString(R.string.dc_device_ota_push_success));
                    resultDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_success_info));
                    resultDialog.setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.know), null);
                    resultDialog.show();
                } else {
                    showPushFailDialog();
                }
            }
        });
        interactor.requestOtaStart(getDeviceModel(), version, md5, HisiSegmentUploader.segmentCount(fileLength));
    }

    /**
     * The retry button reruns the whole of start(), so the device status and resume point are
     * queried again rather than reused.
     */
    private void showPushFailDialog() {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        resultDialog = new MessageDialog(activity);
        resultDialog.setTitle(activity.getString(R.string.dc_device_hisi_ota_push_fail));
        resultDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_fail_info));
        resultDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        resultDialog.setRightButton(activity.getString(R.string.dc_device_hisi_ota_push_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        resultDialog.show();
    }

    private void startUpload(final int start) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setTitle(activity.getString(R.string.dc_device_ota_push_progress_uploading));
            progressDialog.setPercent("", 0);
            progressDialog.show();
        }
        // Listeners are set here on every call, so a progress dialog created earlier by start()
        // gets them too.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelUpload();
            }
        });

        // The close button only asks for confirmation. Confirming cancels the progress dialog,
        // which goes through the cancel listener above to cancelUpload.
        progressDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
                resultDialog = new MessageDialog(activity);
                resultDialog.setMessage(activity.getString(R.string.dc_device_ota_push_cancel));
                resultDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                resultDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                    }
                });
                resultDialog.show();
            }
        });

        // The speed sampler and the cancel flag are reset for each new upload, so a previous
        // attempt's state does not carry over.
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        cancelled = false;
        // The screen stays on during the transfer. onFinished and onCancelled3 both switch this
        // back off.
        activity.setScreenOn(true);
        hisiUpdateUploader = new HisiSegmentUploader(activity, new HisiSegmentUploader.UploadListener() {
            @Override
            public void onProgress(long total, long uploaded) {
                if (cancelled) return;
                // For example, 512 bytes uploaded of 2048 gives (512 * 100) / 2048 = 25 percent;
                // the multiplication is done first so that integer division does not truncate it
                // to 0.
                int percent = (int) (uploaded * 100 / total);
                // bytes per second, sampled at most every 300 ms
                long speed = 0;
                if (lastBytes < 0) {
                    lastBytes = uploaded;
                    lastTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastTime > 300) {
                    long time = System.currentTimeMillis() - lastTime;
                    long bytes = uploaded - lastBytes;
                    // A drop in the uploaded count between samples is clamped to zero instead of
                    // giving a negative speed.
                    if (bytes < 0) {
                        bytes = 0;
                    }
                    // For example, 150000 bytes over 500 ms gives 150000 * 1000 / 500 = 300000
                    // bytes per second.
                    speed = bytes * 1000 / time;
                    lastBytes = uploaded;
                    lastTime = System.currentTimeMillis();
                }
                // The speed only selects which progress call is made; without a fresh positive
                // sample the bar is updated through setProgress.
                if (speed > 0) {
                    progressDialog.setPercent("", percent);
                } else {
                    progressDialog.setProgress(percent);
                }
            }

            @Override
            public void onFinished(boolean success) {
                activity.setScreenOn(false);
                if (success) {
                    // On success the progress dialog stays open until queryUploadStatus receives
                    // its response and closes it.
                    queryUploadStatus();
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showPushFailDialog();
                }
            }

            @Override
            public void onCancelled3() {
                activity.setScreenOn(false);
            }
        });
        // The start segment comes from the device status, and the target file name is built from
        // the activity's plugin name.
        hisiUpdateUploader.startUpload(file, DashCamUtils.getFirmwareFileName(activity.getPluginName()), md5, start);
    }

    private void cancelUpload() {
        // The flag is set before the uploader is told to stop, so any progress callbacks still
        // arriving are ignored.
        cancelled = true;
        if (hisiUpdateUploader != null) {
            hisiUpdateUploader.cancelUpload();
        }
    }

    private String getDeviceModel() {
        // The activity's plugin name selects the model code sent with both requests. An
        // unrecognised name falls back to the same code used for "MAIHisiDashCam".
        if ("MAIHisiDashCam".equals(activity.getPluginName())) {
            return "DR0005";
        } else if ("MAIHisiMirrorDashCam".equals(activity.getPluginName())) {
            return "DR0006";
        } else if ("MAIHisiDashCam2".equals(activity.getPluginName())) {
            return "DR0007";
        }
        return "DR0005";
    }
}
