/*
 * Pushes an electronic dog data package to the device in rounds. onEdogStatus stores the package
 * status and sends a SetEdogPushFile request with "0". A reply carrying an offset and unit size
 * starts a FileResourcePusher upload of the local file. Each successful upload calls resumeUpload,
 * which sends "1" and either receives a new offset and unit size for another upload, or a right
 * value of "update" that marks the push complete. Failures lead to showRetryDialog, whose retry
 * restarts from onEdogStatus with the saved status, while both dialogs and the upload task are
 * shared fields reused across these callbacks.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.FileResourcePusher;
import com.mibetro.dashcam.interactor.hisicardvapi.SetEdogPushFile;
import com.mibetro.dashcam.manager.EdogDataManager;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.model.hisi.HisiEdogPushFile;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.ElectronicDogCacheProvinceActivity;
import com.mibetro.dashcam.ui.presenter.EdogStatusObserver;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.io.File;

import callback.ResponseCallback;

public class ElectronicDogDataPushPresenterImpl implements EdogStatusObserver {

    private ElectronicDogCacheProvinceActivity activity;
    /**
     * Last package passed to onEdogStatus; the retry dialog, showProgressAndUpload and
     * resumeUpload all read it, so onEdogStatus must run before any of them.
     */
    private EdogStatus status;
    private HorizontalProgressDialog progressDialog;
    private MessageDialog failDialog;
    private FileResourcePusher uploadTask;
    /**
     * Set by cancelUpload and reset to false when each upload starts; while true, progress
     * callbacks return without touching the dialog.
     */
    private boolean cancelled;
    /**
     * Progress byte count at the last speed sample; -1 means no sample has been taken yet for the
     * current upload.
     */
    private long lastBytes;
    private long lastTime;

    public ElectronicDogDataPushPresenterImpl(ElectronicDogCacheProvinceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume(LifecycleOwner owner) {

        // Clears dialogs left over when the screen returns; cancel rather than dismiss lets the
        // cancel listener from showProgressAndUpload, when set, stop the upload.
        if(failDialog != null && failDialog.isShowing()){
            failDialog.dismiss();
        }
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onEdogStatus(EdogStatus status) {
        this.status = status;

        // A visible progress dialog is reused, so a retry while one is showing does not stack a
        // second dialog.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.wheel_path_push));
            progressDialog.setPercent("", 0);
            progressDialog.show();
        }

        new SetEdogPushFile(activity, new ResponseCallback<HisiEdogPushFile>() {
            @Override
            public void onResponse(HisiEdogPushFile hisiEdogPushFile) {
                // A reply is usable only when both offset and unitsize are present. Otherwise its
                // wrong field picks the feedback: "flash", "packver" and "busy" each show a toast.
                // "md5check", any other value or a null reply opens the retry dialog.
                if (hisiEdogPushFile == null || hisiEdogPushFile.getOffset() == null || hisiEdogPushFile.getUnitsize() == null) {
                    if (hisiEdogPushFile != null) {
                        String wrong = hisiEdogPushFile.getWrong();
                        if (!TextUtils.isEmpty(wrong) && "md5check".equals(wrong)) {
                            showRetryDialog();
                        } else if (!TextUtils.isEmpty(wrong) && "flash".equals(wrong)) {
                            Toast.makeText(activity, R.string.electronic_dog_space_full, Toast.LENGTH_SHORT).show();
                        } else if (!TextUtils.isEmpty(wrong) && "packver".equals(wrong)) {
                            showExistedToast();
                        } else if (!TextUtils.isEmpty(wrong) && "busy".equals(wrong)) {
                            Toast.makeText(activity, R.string.electreonic_dog_installing, Toast.LENGTH_SHORT).show();
                        } else {
                            showRetryDialog();
                        }
                    } else {
                        showRetryDialog();
                    }
                    // Dropped in every failure branch so the next onEdogStatus builds a fresh
                    // dialog.
                    progressDialog.dismiss();
                    progressDialog = null;
                } else {
                    // Both values go unchanged to startPush as its offset and unit size arguments.
                    Long offset = Long.valueOf(hisiEdogPushFile.getOffset());
                    Long unitSize = Long.valueOf(hisiEdogPushFile.getUnitsize());
                    showProgressAndUpload(offset, unitSize);
                }
            }

            @Override
            public void onError(int code, String msg) {
                progressDialog.dismiss();
                progressDialog = null;
                showRetryDialog();
            }
        }).send("0", String.valueOf(status.getAdcode()), status.getVersion(), String.valueOf(status.getSize()), status.getMd5());
    }

    /**
     * Replaces any fail dialog already showing. Cancel only closes it, while retry calls
     * onEdogStatus again with the saved status, restarting from request "0".
     */
    private void showRetryDialog() {
        if (failDialog != null && failDialog.isShowing()) {
            failDialog.dismiss();
        }
        failDialog = new MessageDialog(activity);
        failDialog.setDialogTitle(activity.getString(R.string.dc_device_hisi_ota_push_fail));
        failDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_fail_info));
        failDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        failDialog.setRightButton(activity.getString(R.string.dc_device_hisi_ota_push_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEdogStatus(status);
            }
        });
        failDialog.show();
    }

    private void showExistedToast() {
        Toast.makeText(activity, R.string.electreonic_dog_existed, Toast.LENGTH_SHORT).show();
    }

    private void showProgressAndUpload(Long offset, Long unitSize) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(activity);
            progressDialog.setMessage(activity.getString(R.string.wheel_path_push));
            progressDialog.setPercent("", 0);
            progressDialog.show();
        }
        // Cancelling the progress dialog stops the upload. The close button first asks for
        // confirmation, and confirming cancels the dialog, which reaches cancelUpload through this
        // listener.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelUpload();
            }
        });
        progressDialog.setCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                if (failDialog != null && failDialog.isShowing()) {
                    failDialog.dismiss();
                }
                failDialog = new MessageDialog(activity);
                failDialog.setMessage(activity.getString(R.string.electronic_dog_is_cancel_push));
                failDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
                failDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(progressDialog!=null)
                            progressDialog.cancel();
                    }
                });
                failDialog.show();
            }
        });
        // Resets speed sampling so the first progress callback of this upload only records a
        // baseline.
        lastBytes = -1;
        lastTime = System.currentTimeMillis();
        cancelled = false;
        // Keeps the screen on for the upload; onFinished and onCancelled4 turn it off again.
        activity.setKeepScreenOn(true);
        uploadTask = new FileResourcePusher(activity, new FileResourcePusher.PushCallback() {
            @Override
            public void onProgress(long total, long progress) {
                if (cancelled) {
                    return;
                }

                long speed = 0;
                // Integer percent, e.g. progress 512 of total 2048 gives 51200 / 2048 = 25.
                int percent = (int) (progress * 100 / total);
                if (lastBytes < 0) {
                    lastBytes = progress;
                    lastTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastTime > 300) {
                    long period = System.currentTimeMillis() - lastTime;
                    long size = progress - lastBytes;
                    if (size < 0) {
                        size = 0;
                    }
                    speed = size * 1000 / period;
                    lastBytes = progress;
                    lastTime = System.currentTimeMillis();
                }
                // The speed value only chooses the setter: a fresh positive sample uses setPercent
                // with an empty label, otherwise setProgress.
                if (speed > 0) {
                    progressDialog.setPercent("", percent);
                } else {
                    progressDialog.setProgress(percent);
                }
            }

            @Override
            public void onFinished(boolean success) {
                activity.setKeepScreenOn(false);
                // Success asks the device, through resumeUpload, for the next part or for
                // completion; failure closes progress and offers a retry.
                if (success) {
                    resumeUpload();
                } else {
                    progressDialog.dismiss();
                    progressDialog = null;
                    showRetryDialog();
                }
            }

            @Override
            public void onCancelled4() {
                activity.setKeepScreenOn(false);
            }
        });
        // Sends the package file from status under the name DashCamUtils derives from the
        // activity's plugin name, with the package md5 and the offset and unit size from the
        // device reply.
        uploadTask.startPush(activity, new File(status.getFilePath()), DashCamUtils.getFirmwareFileName(activity.getPluginName()), status.getMd5(), offset, unitSize, null);
    }

    /**
     * Follow-up request "1" with the same package fields. The device either answers with another
     * offset and unit size, which starts another upload, or with a right value.
     */
    private void resumeUpload() {
        new SetEdogPushFile(activity, new ResponseCallback<HisiEdogPushFile>() {
            @Override
            public void onResponse(HisiEdogPushFile hisiEdogPushFile) {
                // Progress is closed here; showProgressAndUpload builds a new dialog if more data
                // is requested.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.hideProgressDialog();
                if (hisiEdogPushFile != null && hisiEdogPushFile.getOffset() != null && hisiEdogPushFile.getUnitsize() != null) {
                    Long offset = Long.valueOf(hisiEdogPushFile.getOffset());
                    Long unitSize = Long.valueOf(hisiEdogPushFile.getUnitsize());
                    showProgressAndUpload(offset, unitSize);
                } else {
                    if (hisiEdogPushFile != null) {
                        String right = hisiEdogPushFile.getRight();
                        // Only "update" counts as done: version data is reloaded, the status is
                        // saved with 1 and a success toast is shown. Any other right value, or a
                        // null reply, ends with no message.
                        if ("update".equals(right)) {
                            activity.loadVersionData();
                            EdogDataManager.getInstance(activity).saveStatus(status, 1);
                            Toast.makeText(activity, R.string.electronic_data_push_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                activity.hideProgressDialog();
                showRetryDialog();
            }
        }).send("1", String.valueOf(status.getAdcode()), status.getVersion(), String.valueOf(status.getSize()), status.getMd5());
    }

    /**
     * Sets the flag first so late progress callbacks are ignored even before the pusher stops.
     */
    private void cancelUpload() {
        cancelled = true;
        if (uploadTask != null) {
            uploadTask.cancel4();
        }
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Closes both dialogs when the screen is destroyed; the progress dialog is cancelled so a
        // running upload is also stopped.
        if(failDialog != null){
            failDialog.dismiss();
        }
        if(progressDialog !=null && progressDialog.isShowing()){
            progressDialog.cancel();
        }
    }

    @Override
    public void onStop(LifecycleOwner owner) {
    }
}
