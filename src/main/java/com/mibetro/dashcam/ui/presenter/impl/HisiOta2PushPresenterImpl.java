/*
 * Uploads up to four downloaded firmware packages to a dashcam, one after another, and then asks
 * the device to start the upgrade. start() checks the device state through observeState, then
 * pushItem walks pushList by index. For each entry it queries the device's status, and startUpload
 * sends the local file from the offset the device reports; a successful upload moves on to the
 * next index. Once the index passes the end, pushLastItem sends a start request for the last entry
 * and ends in a success or retry dialog. One progress dialog, one message-dialog slot and the
 * canceled flag are shared by every step.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.interactor.hisicardvapi.FileResourcePusher;
import com.mibetro.dashcam.interactor.hisicardvapi.GetRecordingStateFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOtaStatusInteractor;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.model.hisi.HisiOtaStatus;
import com.mibetro.dashcam.ui.activity.FWUpgradeActivity;
import com.mibetro.dashcam.ui.presenter.LifecyclePresenter;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.ui.helper.CloudDownloadHelper;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.view.ToastManager;
import com.mibetro.midrive.base.utils.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import callback.Consumer2;
import callback.ResponseCallback2;

/**
 * Pushes the downloaded OTA packages to a Hisi dashcam one after another.
 */
public class HisiOta2PushPresenterImpl implements LifecyclePresenter {

    /**
     * Tags stored with each pushList entry. getOtaFileName and getDeviceTypeFor turn them into
     * config values, and any tag other than TYPE_MAIN, TYPE_DOG or TYPE_REAR_4K falls through to
     * the 4G values.
     */
    private static final int TYPE_4G = 1;
    private static final int TYPE_REAR_4K = 2;
    private static final int TYPE_MAIN = 3;
    private static final int TYPE_DOG = 4;
    private final FWUpgradeActivity activity;
    private final OtaConfig otaConfig;
    /**
     * Packages in push order: 4G, rear 4K, main, then electric dog. An index into this list is
     * what pushItem, startUpload, the retry dialog and pushLastItem pass around.
     */
    private final List<Pair<Integer, DBDeviceOtaInfo>> pushList = new ArrayList<>();
    /**
     * Sum of the sizes of all listed packages, used as the denominator for one overall percentage
     * while any single package uploads.
     */
    private long totalSize = 0;
    private ProgressDialog pushingDialog;
    private MessageDialog dialog;
    private FileResourcePusher uploader;
    private final CloudDownloadHelper fileManager;
    /**
     * Set by cancelPush so that status and progress callbacks arriving later return early. start
     * and startUpload clear it again.
     */
    private boolean canceled;
    private long lastTimeMillis;
    /**
     * Holds -1 until an upload's first progress callback; after that it takes the reported byte
     * count at most once per 300 ms, together with lastTimeMillis.
     */
    private long lastProgressBytes;

    /**
     * Null packages are skipped, so the list holds zero to four entries. pushLastItem reads the
     * last entry, so a push needs at least one.
     */
    public HisiOta2PushPresenterImpl(FWUpgradeActivity activity, OtaConfig config, CloudDownloadHelper fileManager, DBDeviceOtaInfo mainOta, DBDeviceOtaInfo dual4Gota, DBDeviceOtaInfo rear4KOta, DBDeviceOtaInfo electricDogOta) {
        this.activity = activity;
        this.fileManager = fileManager;
        if (dual4Gota != null) {
            pushList.add(0, new Pair<>(TYPE_4G, dual4Gota));
            totalSize += dual4Gota.getFileSize();
        }
        if (rear4KOta != null) {
            pushList.add(new Pair<>(TYPE_REAR_4K, rear4KOta));
            totalSize += rear4KOta.getFileSize();
        }
        if (mainOta != null) {
            pushList.add(new Pair<>(TYPE_MAIN, mainOta));
            totalSize += mainOta.getFileSize();
        }

        if (electricDogOta != null) {
            pushList.add(new Pair<>(TYPE_DOG, electricDogOta));
            totalSize += electricDogOta.getFileSize();
        }
        this.otaConfig = config;
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        // The message-dialog slot is closed first, so a leftover failure or confirm dialog is not
        // shown again on resume.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AppLogger.debug("===>push onResume");
        // A progress dialog still showing on resume means a push ran while the activity was in the
        // background. The push is cancelled and the dialog closed, not resumed.
        if (pushingDialog != null && pushingDialog.isShowing()) {
            AppLogger.debug("===> onResume cancelPush");
            cancelPush();
            pushingDialog.dismiss();
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {

    }

    @Override
    public void onStart(LifecycleOwner owner) {

    }

    @Override
    public void onStop(LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (pushingDialog != null && pushingDialog.isShowing()) {
            pushingDialog.dismiss();
        }
        // Cancelling here sets canceled, so late status and progress callbacks do nothing after
        // the activity is gone.
        cancelPush();
    }

    @Override
    public void start() {
        // A progress dialog that is already showing is reused. Otherwise a new one starts at 0
        // percent, and its close button only opens the confirm dialog.
        if (pushingDialog == null || !pushingDialog.isShowing()) {
            pushingDialog = new ProgressDialog.ProgressBuilder().setIndeterminate(false)
                    .setCloseVisible(true).setCloseListener(this::onStartCancelClicked)
                    .build(activity);
            pushingDialog.setMessage(activity.getString(R.string.pushing_new, String.valueOf(0)));
            pushingDialog.show();
        }
        canceled = false;
        // Pushing begins at index 0 only if the state check passes.
        observeState(result -> handleStartCheck(result));
    }

    private boolean isActivityInvalid() {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
    /**
     * The uploader is cancelled as well as the flag being set. Its onCancelled4 callback turns the
     * screen-on flag back off.
     */
    private void cancelPush() {
        AppLogger.debug("===> cancelPush cancelPush");
        canceled = true;
        if (uploader != null) {
            uploader.cancel4();
        }
    }

    /**
     * Name under which the package is stored on the device; startUpload passes it to startPush.
     */
    private String getOtaFileName(int type) {
        return type == TYPE_MAIN ? otaConfig.otaFileName : type == TYPE_DOG ? otaConfig.otaElectronicDogFileName : type == TYPE_REAR_4K ? otaConfig.otaRear4kCameraFileName : otaConfig.ota4gFileName;
    }

    /**
     * Device type sent with the status and start requests. The dog tag maps to
     * otaElectronicDogFileName.
     */
    private String getDeviceTypeFor(int type) {
        return type == TYPE_MAIN ? otaConfig.deviceType : type == TYPE_DOG ? otaConfig.otaElectronicDogFileName : type == TYPE_REAR_4K ? otaConfig.otaRear4kCameraType : otaConfig.device4GType;
    }


    private void onExitClicked(View v) {
        activity.finish();
    }


    private void onStartCancelClicked(View v) {
        showCancelConfirmDialog();
    }

    /**
     * A false check closes the progress dialog and shows a toast, and nothing is pushed.
     */
    private void handleStartCheck(Boolean result) throws Exception {
        if (!result) {
            if (pushingDialog != null && pushingDialog.isShowing()) {
                pushingDialog.dismiss();
            }
            ToastManager.makePlainToast(activity, activity.getString(R.string.tip_check_ota_push_dr0011)).show();
            return;
        }
        pushItem(0);
    }

    private void onProgressCancelClicked(View v) {
        showCancelConfirmDialog();
    }

    /**
     * Queries the device's status for one package and branches on the reply: upload from the
     * reported offset, skip when already present, stop when there is no SD card, or offer a retry.
     */
    private void pushItem(int index) {
        // Past the end of the list, every package has been handled, so the start request for the
        // last entry follows.
        if (index >= pushList.size()) {
            pushLastItem();
            return;
        }
        Pair<Integer, DBDeviceOtaInfo> p = pushList.get(index);
        DBDeviceOtaInfo info = p.second;
        int type = p.first;
        // Sends the package's device type, version, MD5 and size, so the device can compare them
        // with what it already holds.
        new HisiOtaStatusInteractor(activity,
                new ResponseCallback2<HisiOtaStatus>() {
                    @Override
                    public void onFailure(final int errorCode, final String msg) {
                        // A failure that arrives after cancelPush is dropped, so no failure dialog
                        // appears after the user has cancelled.
                        if (canceled) {
                            AppLogger.debug("===> ApiSetOta onErrorResponse mCanceled");
                            return;
                        }
                        showPushFailedDialog(index);
                    }

                    @Override
                    public void onResponse(HisiOtaStatus status) {
                        if (canceled) {
                            AppLogger.debug("===> ApiSetOta onResponse mCanceled");
                            return;
                        }
                        if (status == null) {
                            showPushFailedDialog(index);
                            return;
                        }
                        String wrong = status.getWrong();
                        // "downloaded" means the device already holds this package, so no bytes
                        // are sent.
                        if ("downloaded".equals(wrong)) {
                            showAlreadyExistOrNext(index);
                            return;
                        }
                        if ("noFoundSDCard".equals(wrong)) {
                            showNoSdCardDialog();
                            return;
                        }
                        String offset = status.getOffset();
                        String unitsize = status.getUnitsize();
                        String ota_path = status.getOta_path();
                        // offset and unitsize must both be present and numeric. A non-numeric
                        // value lands in the NumberFormatException branch, which also shows the
                        // failure dialog.
                        if (offset == null || unitsize == null) {
                            showPushFailedDialog(index);
                            return;
                        }
                        try {
                            long offsetValue = Long.parseLong(offset);
                            long unitsizeValue = Long.parseLong(unitsize);
                            // The OTA path is required only when the dashcam reports needOtaPath;
                            // otherwise a null path is passed through to the upload.
                            if (activity.getDashCam().needOtaPath() && ota_path == null) {
                                showPushFailedDialog(index);
                                return;
                            }
                            startUpload(index, offsetValue, unitsizeValue, ota_path);
                        } catch (NumberFormatException e) {
                            showPushFailedDialog(index);
                        }
                    }
                }).requestOtaStatusLong(getDeviceTypeFor(type), info.getVersion(), info.getFileMd5(), info.getFileSize());
    }

    /**
     * The cancel button has a null listener and only closes this dialog. Confirm closes the
     * progress dialog and cancels the push.
     */
    private void showCancelConfirmDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new MessageDialog(activity);
        dialog.setMessage(activity.getString(R.string.dc_device_ota_push_cancel));
        dialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pushingDialog != null) {
                    pushingDialog.dismiss();
                }
                cancelPush();
            }
        });
        dialog.show();

    }

    /**
     * Sends the start request for the last entry once all uploads are done. The same entry can be
     * uploaded again if the device still reports an offset.
     */
    private void pushLastItem() {
        final int lastIndex = pushList.size() - 1;
        Pair<Integer, DBDeviceOtaInfo> p = pushList.get(lastIndex);
        final DBDeviceOtaInfo info = p.second;
        int type = p.first;
        new HisiOtaStatusInteractor(activity,
                new ResponseCallback2<HisiOtaStatus>() {
                    @Override
                    public void onFailure(final int errorCode, final String msg) {
                        // The activity's own progress dialog is hidden here because the
                        // single-package confirm path shows it before calling this method. Retry
                        // calls pushItem(lastIndex), which queries the status again.
                        activity.hideProgressDialog();
                        showPushFailedDialog(lastIndex);
                    }

                    @Override
                    public void onResponse(HisiOtaStatus status) {
                        if (pushingDialog != null) {
                            pushingDialog.dismiss();
                            pushingDialog = null;
                        }
                        activity.hideProgressDialog();
                        // An offset and unit size in the reply mean the device wants more data.
                        // After that upload succeeds, onFinished calls pushItem(lastIndex + 1),
                        // which comes back here, so the loop runs until a reply carries no offset.
                        if (status != null && status.getOffset() != null && status.getUnitsize() != null) {
                            Long offset = Long.valueOf(status.getOffset());
                            Long unitSize = Long.valueOf(status.getUnitsize());
                            String ota_path = status.getOta_path();
                            startUpload(lastIndex, offset, unitSize, ota_path);
                        } else {
                            // A null status, an empty error or "downloaded" all count as success.
                            // Any other error text shows the failure dialog.
                            if (status == null || TextUtils.isEmpty(status.getWrong()) || "downloaded".equals(status.getWrong())) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                dialog = new MessageDialog(activity);
                                dialog.setDialogTitle(activity.getString(com.mibetro.midrive.base.R.string.push_success));
                                dialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_success_info));
                                dialog.setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.know), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The synchronous broadcast reaches local receivers before
                                        // finish() runs.
                                        LocalBroadcastManager.getInstance(activity)
                                                .sendBroadcastSync(new Intent("action.exit.devcice"));
                                        activity.finish();
                                    }
                                });
                                dialog.show();
                                return;
                            }
                            showPushFailedDialog(lastIndex);
                        }
                    }
                }).requestOtaStartLong(getDeviceTypeFor(type), info.getVersion(), info.getFileMd5(), info.getFileSize());
    }


    /**
     * When the list holds one package, the user is asked to confirm; on confirm, upload is skipped
     * and the start request goes straight out. With more packages, the next index is pushed
     * without asking, and after the last one that leads to pushLastItem.
     */
    private void showAlreadyExistOrNext(int index) {
        if (pushList.size() == 1) {
            dismissDialogs();
            MessageDialog existDialog = new MessageDialog(activity);
            dialog = existDialog;
            dialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_already_exist));
            dialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
            dialog.setRightButton(activity.getString(com.mibetro.midrive.base.R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showProgressDialog();
                    pushLastItem();
                }
            });
            dialog.show();
        } else {
            Pair<Integer, DBDeviceOtaInfo> p = pushList.get(index);
            pushItem(index + 1);
        }
    }

    /**
     * Both dialogs are closed first, so only the failure dialog is left on screen. Retry reruns
     * pushItem for the same index, which asks the device again for its offset.
     */
    private void showPushFailedDialog(int index) {
        if (pushingDialog != null) {
            pushingDialog.dismiss();
            pushingDialog = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MessageDialog(activity);
        dialog.setDialogTitle(activity.getString(R.string.dc_device_hisi_ota_push_fail));
        dialog.setMessage(activity.getString(R.string.dc_device_hisi_ota_push_fail_info));
        dialog.setLeftButton(activity.getString(com.mibetro.midrive.base.R.string.cancel), null);
        dialog.setRightButton(activity.getString(R.string.dc_device_hisi_ota_push_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushItem(index);
            }
        });
        dialog.show();
    }

    /**
     * The only button finishes the activity, so a missing SD card ends the flow instead of
     * offering a retry.
     */
    private void showNoSdCardDialog() {
        dismissDialogs();
        MessageDialog noSdDialog = new MessageDialog(activity);
        dialog = noSdDialog;
        dialog.setMessage(activity.getString(R.string.dc_sd_status_notfound));
        dialog.setSingleButton(activity.getString(com.mibetro.midrive.base.R.string.know), this::onExitClicked);
        dialog.show();
    }

    /**
     * Uploads one package from the device's offset and maps its progress onto the overall
     * percentage. On success it chains to the next index.
     */
    private void startUpload(int index, Long offset, Long unitSize, String path) {
        // After the first package has finished, the progress dialog is still showing, so it is
        // reused. A fresh one is built only when a dialog path has closed it; that one cannot be
        // dismissed by back, and its close button asks for confirmation.
        if (pushingDialog == null || !pushingDialog.isShowing()) {
            pushingDialog = new ProgressDialog.ProgressBuilder().setIndeterminate(false)
                    .setCloseVisible(true).setCloseListener(this::onProgressCancelClicked)
                    .build(activity);
            pushingDialog.setCancelable(false);
            pushingDialog.setMessage(activity.getString(R.string.pushing_new, String.valueOf(0)));
            pushingDialog.show();
        }

        Pair<Integer, DBDeviceOtaInfo> p = pushList.get(index);
        // bytes of all packages pushed before this one
        long cur = 0;
        // Example: sizes 10, 20 and 70 MB give index 2 a starting count of 30 MB.
        for (int i = 0; i < index; i++) {
            cur += pushList.get(i).second.getFileSize();
        }
        int type = p.first;

        AppLogger.debugTag("push ", " start  " + JsonUtils.toJson(p.second) + " " + index + " " + offset + " cur " + cur);

        File otaFile = fileManager.getDownloadFile(p.second.getFileUrl());


        // Sampling state and the canceled flag are reset for each package, so a cancel before this
        // call does not block a retried upload.
        lastProgressBytes = -1;
        lastTimeMillis = System.currentTimeMillis();
        canceled = false;
        // The screen-on flag set here is turned off again in onCancelled4 and onFinished.
        activity.setScreenOn(true);
        final long startBytes = cur;
        uploader = new FileResourcePusher(activity, new FileResourcePusher.PushCallback() {
            @Override
            public void onCancelled4() {
                activity.setScreenOn(false);
            }

            @Override
            public void onProgress(long len, long progress) {
                if (canceled) {
                    return;
                }
                long tmpProgress = startBytes + progress;
                AppLogger.debugTag("push ", " len " + len + "  pro " + progress + " tmpProgress " + tmpProgress);
                // Continuing the example with a total of 100 MB: a progress of 35 MB gives 65 MB
                // and 65 percent.
                int percent = (int) (tmpProgress * 100 / totalSize);
                // sample the progress at most every 300 ms
                if (lastProgressBytes < 0) {
                    lastProgressBytes = progress;
                    lastTimeMillis = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastTimeMillis > 300) {
                    lastProgressBytes = progress;
                    lastTimeMillis = System.currentTimeMillis();
                }
                // pushingDialog can be null if a dialog path has closed it during the upload, so
                // updates are skipped then.
                if (pushingDialog != null) {
                    pushingDialog.setProgress(percent);
                    pushingDialog.setMessage(activity.getString(R.string.pushing_new, String.valueOf(percent)));
                }
            }

            @Override
            public void onFinished(boolean success) {
                activity.setScreenOn(false);
                if (success) {
                    pushItem(index + 1);
                } else {
                    showPushFailedDialog(index);
                }
            }
        }, activity.getDashCam().otaByOkHttpClient());
        // The local file is looked up by the package's URL, and the upload is sent with the
        // device's offset, unit size and OTA path.
        uploader.startPush(activity, otaFile, getOtaFileName(type), p.second.getFileMd5(),
                offset, unitSize, path);
    }

    /**
     * pushingDialog is set to null so that the next startUpload builds a fresh dialog. The message
     * dialog is only dismissed, and its field keeps the reference.
     */
    void dismissDialogs() {
        if (pushingDialog != null) {
            pushingDialog.dismiss();
            pushingDialog = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void observeState(Consumer2<Boolean> consumer) {
        new GetRecordingStateFlag(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                if (isActivityInvalid()) return;
                // error codes -5 and -6 block the push on devices of type 35 and above
                boolean noNetwork = errorCode == -5 || errorCode == -6;
                try {
                    // Any other failure still lets the push go ahead: the consumer gets false only
                    // when both conditions hold, and true otherwise.
                    consumer.accept(!(activity.getType2() >= 35 && noNetwork));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean response) {
                if (isActivityInvalid()) return;
                try {
                    // A successful reply's value is passed on unchanged, so the device decides
                    // whether pushing may start.
                    consumer.accept(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).query();
    }
}
