/*
 * Pushes a firmware file to the device from the upgrade screen and keeps the user informed through
 * dialogs. start() asks the device for its OTA status, and the reply decides whether to stop, to
 * report an error, or to call uploadOtaFile with a chunk size and a resume segment. The upload
 * runs through SegmentedUploader, whose listener drives the shared progress dialog. On success,
 * confirmPushWithDevice checks the result with the device, and the success dialog's button sends
 * CardOkRequest before the activity finishes. The pushingDialog, resultDialog, uploader and
 * cancelled fields are shared by all of these callbacks, so only one progress dialog and one
 * message dialog exist at a time.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.util.Pair;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.constants.ApiUrls;
import com.mibetro.dashcam.interactor.cardvapi.CardOkRequest;
import com.mibetro.dashcam.interactor.cardvapi.OtaPushCheckInteractor;
import com.mibetro.dashcam.interactor.cardvapi.OtaStatusInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SegmentedUploader;
import com.mibetro.dashcam.interactor.cardvapi.SetOptionRequest;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.presenter.LifecyclePresenter;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;

import java.io.File;

import callback.Consumer2;
import callback.ResponseCallback2;

public class NewOtaPushPresenterImpl implements LifecyclePresenter {

    private final FWUpgradeActivity activity;
    /**
     * Reused when prepareOtaPush's dialog is still showing. It is nulled after most dismissals so
     * that the next push builds a fresh one.
     */
    private ProgressDialog pushingDialog;
    /**
     * Holds at most one message dialog; each method that shows a new one first dismisses the one
     * showing.
     */
    private MessageDialog resultDialog;
    private final File otaFile;
    /**
     * Passed as the token to the status request, the upload and the device check.
     */
    private final String otaVersion;
    /**
     * Kept so that cancelUpload can stop the running transfer.
     */
    private SegmentedUploader uploader;
    private final OtaConfig otaConfig;
    /**
     * Throughput baseline. A value of -1 means no sample has been taken yet.
     */
    private long lastUploadedBytes;
    private long lastSampleTime;
    /**
     * Once true, progress callbacks stop touching the dialog until the next uploadOtaFile resets
     * it.
     */
    private boolean cancelled;

    /**
     * Only stores its inputs; nothing is requested until start().
     */
    public NewOtaPushPresenterImpl(FWUpgradeActivity activity, OtaConfig config, File otaFile, String otaVersion) {
        this.activity = activity;
        this.otaFile = otaFile;
        this.otaVersion = otaVersion;
        this.otaConfig = config;
    }

    @Override
    public void observeState(Consumer2<Boolean> subscribe) {
        try {
            subscribe.accept(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * startFromSeg can be null when the status reply carried no segment; both values go unchanged
     * to SegmentedUploader.
     */
    public void uploadOtaFile(final File file, final String token,
                                            int chunksize, Integer startFromSeg) {

        cancelled = false;
        // Only runs if the dialog from prepareOtaPush is gone. Both close listeners lead to the
        // same cancel confirmation.
        if (pushingDialog == null || !pushingDialog.isShowing()) {
            pushingDialog = new ProgressDialog.ProgressBuilder()
                    .setIndeterminate(false)
                    .setCloseVisible(true)
                    .setCloseListener((View.OnClickListener) view -> onPushDialogDismiss(view))
                    .build(activity);
            pushingDialog.setMessage(activity.getString(R.string.pushing_new, String.valueOf(0)));
            pushingDialog.show();
        }

        // Set on every call, including on a reused dialog, so that any pushingDialog.cancel()
        // (from onPause or the confirm dialog) reaches cancelUpload.
        pushingDialog.setOnCancelListener(dialog -> NewOtaPushPresenterImpl.this.cancelUpload());
        // Back and outside touches cannot cancel, so cancelling happens only through code paths
        // that call cancel() explicitly.
        pushingDialog.setCancelable(false);
        // Marks that there is no sample yet, so the first onProgress only records a baseline.
        lastUploadedBytes = -1;
        lastSampleTime = System.currentTimeMillis();
        cancelled = false;
        activity.setScreenOn(true);

        uploader = new SegmentedUploader(
                activity,
                new SegmentedUploader.UploadListener() {

                    @Override
                    public void onStarted() {
                        activity.setScreenOn(true);
                    }

                    @Override
                    public void onProgress(long total, long loaded) {
                        if (cancelled) return;

                        // Multiplies before dividing to keep integer precision. For example,
                        // 500,000 of 2,000,000 bytes gives 50.
                        int progress = (int) (loaded * 100 / total);

                        if (lastUploadedBytes < 0) {
                            lastUploadedBytes = loaded;
                            lastSampleTime = System.currentTimeMillis();
                        } else if ((System.currentTimeMillis() - lastSampleTime) > 300) {
                            long diffTime = (System.currentTimeMillis() - lastSampleTime);
                            long diffBytes = loaded - lastUploadedBytes;
                            // If loaded falls below the previous sample, the difference is clamped
                            // to zero rather than going negative.
                            if (diffBytes < 0) diffBytes = 0;
                            // Gives bytes per second. For example, 600,000 bytes over 400 ms gives
                            // 1,500,000.
                            long speed = (diffBytes * 1000 / diffTime);
                            lastUploadedBytes = loaded;
                            lastSampleTime = System.currentTimeMillis();
                        }

                        pushingDialog.setProgress(progress);
                        pushingDialog.setMessage(activity.getString(R.string.pushing_new, String.valueOf(progress)));
                    }

                    @Override
                    public void onFinished(boolean success) {
                        // Releases keep-screen-on whether the transfer succeeded or failed.
                        activity.setScreenOn(false);
                        if (success) {
                            // The progress dialog stays up until the device check answers, and
                            // that callback dismisses it.
                            confirmPushWithDevice(token);
                        } else {
                            pushingDialog.dismiss();
                            pushingDialog = null;
                            showPushFailedDialog();
                        }
                    }
                },
                startFromSeg
        );

        // Sends the file under the name configured in OtaConfig, together with the token and chunk
        // size.
        uploader.start(file, otaConfig.otaFileName, token, chunksize);
    }


    /**
     * Asks the device whether it accepted the pushed file. Both outcomes close the progress
     * dialog, and only a true reply leads to the success dialog.
     */
    public void confirmPushWithDevice(final String token) {
        new OtaPushCheckInteractor(activity, new ResponseCallback2<Boolean>() {


            @Override
            public void onError(int errorType, String errorMsg) {
                pushingDialog.dismiss();
                pushingDialog = null;
                activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));
            }

            @Override
            public void onResponse(Boolean isSuccess) {
                pushingDialog.dismiss();
                pushingDialog = null;
                if (isSuccess) {
                    showSuccessDialog();
                } else {
                    activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));
                }
            }
        }).request(token);
    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    @Override
    public void onPause(LifecycleOwner owner) {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        if (pushingDialog != null && pushingDialog.isShowing()) {
            pushingDialog.cancel();
        }
    }


    @Override
    public void start() {
        prepareOtaPush(otaFile, otaVersion);
    }

    private void cancelUpload() {
        // The flag is set before stopping the uploader, so progress callbacks that arrive
        // meanwhile leave the dialog alone.
        cancelled = true;
        if (uploader != null) {
            uploader.cancel();
        }
    }

    /**
     * Close button of the dialog built in prepareOtaPush. It asks for confirmation instead of
     * cancelling directly.
     */
    private void onPushDialogCancel(View v) {
        showCancelConfirmDialog();
    }

    private void onPushDialogDismiss(View v) {
        showCancelConfirmDialog();
    }

    private void showPushFailedDialog() {
        if (resultDialog != null && resultDialog.isShowing()) resultDialog.dismiss();
        resultDialog = new MessageDialog(activity);
        resultDialog.setDialogTitle(activity.getString(R.string.dc_device_hisi_ota_push_fail));
        resultDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_fail_info));
        resultDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        // Retry restarts from the status query, so the device can supply a new chunk size and
        // resume segment.
        resultDialog.setRightButton(activity.getString(R.string.dc_device_hisi_ota_push_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        resultDialog.show();
    }


    private void prepareOtaPush(final File file, final String token) {
        // Shows the dialog at 0% while the status query runs; uploadOtaFile reuses it if it is
        // still showing.
        if (pushingDialog == null || !pushingDialog.isShowing()) {
            pushingDialog = new ProgressDialog.ProgressBuilder()
                    .setIndeterminate(false)
                    .setCloseVisible(true)
                    .setCloseListener(this::onPushDialogCancel)
                    .build(activity);
            pushingDialog.setMessage(activity.getString(R.string.pushing_new, String.valueOf(0)));
            pushingDialog.show();
        }
        new OtaStatusInteractor(activity, new ResponseCallback2<Pair<Integer, Integer>>() {
            @Override
            public void onError(int errType, String errMsg) {
                pushingDialog.dismiss();
                pushingDialog = null;
                activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));
            }

            @Override
            public void onResponse(Pair<Integer, Integer> p) {
                if (p != null) {
                    // The first value selects the case: -1 means the firmware is already present,
                    // -2 means an error, and zero or more is a chunk size. Null or anything below
                    // -2 falls through to chunk size 0.
                    if (p.first != null && p.first >= -2) {
                        if (p.first == -1) {

                            pushingDialog.dismiss();
                            pushingDialog = null;
                            if (resultDialog != null && resultDialog.isShowing()) {
                                resultDialog.dismiss();
                            }
                            resultDialog = new MessageDialog(activity);
                            resultDialog.setMessage(activity.getString(R.string.dc_device_ota_push_already_exist));
                            resultDialog.setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Acknowledging the already-exists message closes the whole
                                    // upgrade screen.
                                    activity.finish();
                                }
                            });
                            resultDialog.show();
                        } else if (p.first == -2) {

                            pushingDialog.dismiss();
                            pushingDialog = null;
                            activity.showSnack(activity.getString(R.string.dc_device_ota_push_error_info));

                        } else {
                            // For example, a reply of (1024, 3) uploads with chunk size 1024
                            // starting from segment 3.
                            uploadOtaFile(file, token, p.first, p.second);
                        }
                    } else {
                        uploadOtaFile(file, token, 0, p.second);
                    }
                } else {
                    // A null reply still uploads, with chunk size 0 and no resume segment.
                    uploadOtaFile(file, token, 0, null);
                }
            }
        }).request(token);
    }


    /**
     * Sends the CANCEL_OTA_CGI option. It is only called after the user confirms cancelling and
     * the config enables cancelOtaCgi. Either outcome just hides the activity's progress
     * indicator.
     */
    private void notifyDeviceOtaComplete() {

        new SetOptionRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorType, String errorMsg) {
                activity.hideProgressDialog();
            }

            @Override
            public void onResponse(Boolean result) {
                activity.hideProgressDialog();
            }
        }).setOption(ApiUrls.CANCEL_OTA_CGI);
    }

    /**
     * Touching outside cannot dismiss this dialog, so the user leaves through the button, which
     * runs finishAfterPush.
     */
    private void showSuccessDialog() {
        if (resultDialog != null && resultDialog.isShowing()) resultDialog.dismiss();
        resultDialog = new MessageDialog(activity);
        resultDialog.setDialogTitle(activity.getString(R.string.dc_device_ota_push_success));
        resultDialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_success_info));
        resultDialog.setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAfterPush();
            }
        });
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.show();
    }

    private void finishAfterPush() {
        // Shows the activity's own spinner while CardOkRequest runs.
        activity.showProgressDialog();
        new CardOkRequest(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorType, String errorMsg) {
                // On error the activity stays open, and only the spinner and the result dialog
                // close.
                activity.hideProgressDialog();
                if (resultDialog != null && resultDialog.isShowing()) {
                    resultDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                activity.hideProgressDialog();
                activity.finish();
            }
        }).request();
    }


    /**
     * The confirm button cancels the push dialog, which reaches cancelUpload through the cancel
     * listener. If the push dialog is already gone, confirming does nothing.
     */
    private void showCancelConfirmDialog() {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        resultDialog = new MessageDialog(activity);
        resultDialog.setMessage(activity.getString(R.string.dc_device_ota_push_cancel));
        // A null listener here means the cancel button only closes this dialog and the upload
        // continues.
        resultDialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        resultDialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pushingDialog != null) {
                    pushingDialog.cancel();
                    if (otaConfig.cancelOtaCgi) {
                        notifyDeviceOtaComplete();
                    }
                }
            }
        });
        resultDialog.show();
    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onCreate(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {

    }
}
