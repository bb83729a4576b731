package com.mibetro.dashcam.ui.presenter.impl;

import android.view.View;
import com.mibetro.dashcam.ui.presenter.impl.ResultCallback;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.BoolModeFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.EdogAttrRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GetDataCollectAuth;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiAdasAttr;
import com.mibetro.dashcam.interactor.hisicardvapi.GetStatus4g;
import com.mibetro.dashcam.interactor.hisicardvapi.GpsAttachStatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.LogFileRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetDataCollectAuth;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequest;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.LogFileBean;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiEdogAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.Status4g;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.AutoSyncController;
import com.mibetro.dashcam.ui.adapter.SettingMenuAdapter;
import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

public class HisiSettingPresenter extends BaseSettingPresenter {
    private HisiMenu hisiMenu;
    private HisiDeviceAttr deviceAttr;
    private String wifiPassword;
    private AutoSyncController menuPresenter;
    private String[] h264ResolutionValues;
    private String[] hevcResolutionValues;
    private String[] frontSupportValues;
    private String[] insideSupportValues;
    private DvrStatusManager commandManager;
    private boolean dataCollectAuthorized = false;
    private boolean supportBack = false;
    private boolean front = false;

    public HisiSettingPresenter(BaseDeviceActivity activity, SettingMenuAdapter adapter) {
        super(activity, adapter, DashCamConstants.VersionFlagOneBis);
        // This runs after super, so base-class fields such as activity are already set when the
        // intent is read.
        initFromIntent(activity.getIntent());
    }

    private void applyCollisionStrategy(String value, SettingMenu menu, Boolean result) throws Exception {
        if (result) {
            new BoolModeFlagRequest(activity, new ModeFlagCallback(this, value, menu))
                    .send(value, hisiMenu.getCollision_response_strategy() != null);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showUnavailableTip(activity);
        }
    }

    private void onCollisionStrategyError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    private void onCheckedForSetting(String value, SettingMenu menu, Boolean result) throws Exception {
        // On the true path, progress stays visible. Only the unavailable branch hides it before
        // showing the tip.
        if (result) {
            setCheckedSetting(value, menu);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showUnavailableTip(activity);
        }
    }

    private void confirmStatusSetting(String value, SettingMenu menu) throws Exception {
        activity.showProgressDialog();
        setStatusConfirmedSetting(value, menu);
    }

    private void onStatusSettingError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    private void onConfirmClick(String value, SettingMenu menu, View view) {
        // Progress is shown before the change is sent. The error handlers in this class hide it
        // again.
        activity.showProgressDialog();
        setClickConfirmedSetting(value, menu);
    }

    private void applyStringFlag(String value, SettingMenu menu, Boolean result) throws Exception {
        // On the true path, progress stays visible for the string-flag request. The unavailable
        // branch hides it before showing the tip.
        if (result) {
            new StringFlagRequest(activity, new StringFlagCallback(this, value, menu)).send(value);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showUnavailableTip(activity);
        }
    }

    private void onStringFlagError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    private void confirmSetting(String value, SettingMenu menu) throws Exception {
        activity.showProgressDialog();
        setConfirmedSetting(value, menu);
    }

    private void onCheckedForConfirm(String value, SettingMenu menu, Boolean result) throws Exception {
        // Progress is hidden before the confirmation dialog because that dialog waits for the
        // user. confirmSetting shows progress again only if the user confirms.
        activity.hideProgressDialog();
        if (result) {
            DialogHelper.showConfirmDialog(activity, null, () -> confirmSetting(value, menu), activity.getPluginName());
        } else {
            DialogHelper.showUnavailableTip(activity);
        }
    }

    private Observable<Boolean> queryExternalGpsModuleObservable() {
        // Only devices with an external GPS module query the device. Errors from the request reach
        // the subscriber's onError.
        if (activity.getDashCam().externalGpsModule()) {
            return Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    new GpsAttachStatusRequest(activity, new ResultCallback<Boolean>() {
                        @Override
                        public void onError(int code, String msg) {
                            emitter.onError(new Exception(msg));
                        }

                        @Override
                        public void onResponse(Boolean result) {
                            // Exactly one value is emitted, then the stream completes. An error
                            // ends it without a value.
                            emitter.onNext(result);
                            emitter.onComplete();
                        }
                    }).send();
                }
            }).compose(RxSchedulers.ioMainTransformer());
        }
        // Without an external GPS module the check always passes
        return Observable.just(Boolean.TRUE);
    }

    private void onConfirmSettingError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    private Observable<Boolean> query4gStatus() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                new GetStatus4g(activity, new ResultCallback<Status4g>() {
                    @Override
                    public void onError(int code, String msg) {
                        e.onError(new Exception(msg));
                    }

                    @Override
                    public void onResponse(Status4g status4g) {
                        // 4G counts as active only when the status string is exactly "1". A null
                        // response or any other value emits false, not an error.
                        e.onNext(status4g != null && "1".equals(status4g.getStatus4G()));
                        e.onComplete();
                    }
                }).send();
            }
        }).compose(RxSchedulers.ioMainTransformer());
    }

    private void onStatusCheckedForConfirm(String value, SettingMenu menu, Boolean result) throws Exception {
        // Progress is hidden before the dialog waits for the user. confirmStatusSetting shows it
        // again only if the user confirms.
        activity.hideProgressDialog();
        if (result) {
            DialogHelper.showStatusConfirmDialog(activity, null, () -> confirmStatusSetting(value, menu), activity.getPluginName());
        } else {
            DialogHelper.showStatusUnavailableTip(activity);
        }
    }

    /**
     * Unlike the other queries, no ioMainTransformer is applied here. The subscriber therefore
     * runs on whatever thread the caller sets up, and callbacks arrive on whatever thread the
     * request uses.
     */
    private Observable<Boolean> queryParkingWireStatus() {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                new ParkingWireStatusRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int code, String msg) {
                        e.onError(new Exception(msg));
                    }

                    @Override
                    public void onResponse(Boolean result) {
                        e.onNext(result);
                        e.onComplete();
                    }
                }).send();
            }
        });
    }

    /**
     * In addition to the failure snack, the menu list is redrawn so that rows edited in the UI
     * return to the stored values.
     */
    private void onSettingErrorRefresh(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
        refreshMenus(menuList);
    }

    private void revokeDataCollectAuth() {
        new SetDataCollectAuth(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onResponse(Boolean result) {
                // The local flag is cleared only after the device acknowledges. Because onError is
                // empty, a failed request leaves the flag unchanged.
                setDataCollectAuthorized(HisiSettingPresenter.this, false);
            }
        }).send("0");
    }

    private void onStartCalibrationClick(View view) {
        // The sensor command is sent before the angle check opens, and only when the current
        // camera is not the front one. front is set by updateCameraState.
        if (!front) {
            sendDeviceCommand("0");
        }
        openCameraAngleCheck(5);
    }

    private void updateCameraState(DvrState state) {
        supportBack = state.supportBack();
        front = state.isFrontCamera();
    }

    private void onCheckedForAdas(String value, SettingMenu menu, Boolean result) throws Exception {
        if (result) {
            // For device type 114, the value is not applied at this point. Progress is hidden
            // because the calibration dialog waits for the user. Cancel does nothing, and only the
            // start button goes on to onStartCalibrationClick.
            if (getDeviceType() == 114) {
                activity.hideProgressDialog();
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setTitle(activity.getString(com.mibetro.dashcam.R.string.dc_setting_adas_camera_lens_calibration_dialog_title));
                messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_setting_adas_camera_lens_calibration_dialog_message));
                messageDialog.setNegativeButton(activity.getString(R.string.cancel), null);
                messageDialog.setPositiveButton(activity.getString(com.mibetro.dashcam.R.string.dc_setting_adas_camera_lens_calibration_start_correct),
                        view -> onStartCalibrationClick(view));
                messageDialog.show();
            } else {
                setAdasSetting(value, menu);
            }
        } else {
            // When GPS is unavailable, the ADAS change is not sent. Progress is hidden and only an
            // informational alert is shown.
            activity.hideProgressDialog();
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_gps_close_adas_alert));
            messageDialog.setSingleButton(activity.getString(R.string.know), null);
            messageDialog.show();
        }
    }

    private void downloadDeviceLog(LogFileBean logFileBean) {
        // Logs are stored per device, in a directory named after the device id under device_log.
        // The directory is created if it is absent.
        File downloadFile = new File(FileUtil.getFilesSubPath("device_log") + File.separator + activity.deviceId);
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
        final DownloadTask src = new DownloadTask.DownloadManagerBuilder(activity)
                .setDirectory(downloadFile)
                .setFileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String name) {
                        // Plugin name, then characters taken from the end of the device type name, then the original extension
                        String s = activity.getDeviceTypeName();
                        // Example: a device type name "ABCDEFGH" (length 8) gives substring(3, 5)
                        // = "DE" plus substring(6) = "GH", so the suffix is "DEGH". The character
                        // at length - 3 is skipped. A name shorter than 5 characters throws
                        // StringIndexOutOfBoundsException.
                        String suffix = s.substring(s.length() - 5, s.length() - 3) + s.substring(s.length() - 2);
                        // The extension includes its dot, so "x.log" keeps ".log". A name with no
                        // dot makes lastIndexOf return -1, and substring(-1) throws.
                        return activity.getDashCam().getPluginName() + suffix + name.substring(name.lastIndexOf("."));
                    }
                })
                .build();

        String url = "http://" + AppConstants.getDeviceHost() + logFileBean.getFile();
        final ProgressDialog progressDialog = new ProgressDialog.ProgressBuilder()
                .setIndeterminate(false)
                .setCloseVisible(true)
                .setCloseListener(view -> onDownloadCloseClick(src, url, view))
                .build(activity);
        // The dialog cannot be dismissed with back. Only the close button, which hands the task
        // and URL to onDownloadCloseClick, or a download callback, ends it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        trackDialog(progressDialog);

        // Every terminal callback (cancel, failure, error, completion) dismisses both the loading
        // indicator and the progress dialog. Start and pause change nothing.
        src.download(url, null, new DownloadListener() {
            @Override
            public void onCancel() {
                progressDialog.dismiss();
                dismissLoading();
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFailed() {
                dismissLoading();
                progressDialog.dismiss();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
            }

            @Override
            public void onPause() {

            }

            @Override
            public void onComplete(File result) {
                dismissLoading();
                progressDialog.dismiss();

                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_get_device_log_success));
                messageDialog.setSingleButton(activity.getString(com.mibetro.dashcam.R.string.dc_know), null);
                messageDialog.show();
            }

            @Override
            public void onError() {
                dismissLoading();
                progressDialog.dismiss();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
                AppLogger.debugTag("sss", "===> : onError");
            }

            @Override
            public void onProgress(long totalBytes, long downloadedBytes) {
                // Float division keeps fractions, so 512 of 2048 bytes gives 0.25 * 100 = 25.
                // Integer division would stay at 0 until the download finished. If totalBytes is
                // 0, the result is NaN (rounds to 0) or Infinity (rounds to Integer.MAX_VALUE).
                int i = Math.round(downloadedBytes / (totalBytes * 1.0F) * 100.0F);
                progressDialog.setProgress(i);
                progressDialog.setMessage(
                        activity.getString(
                                R.string.file_download_progress,
                                String.valueOf(i)));
            }
        }, true);
    }

    private void onAdasError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    private void requestDeviceLog() {
        // This indeterminate dialog has no close button and cannot be cancelled. Every response
        // path dismisses it before the determinate download dialog opens.
        final ProgressDialog progressDialog = new ProgressDialog.ProgressBuilder()
                .setIndeterminate(true)
                .setCloseVisible(false)
                .build(activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
        new LogFileRequest(activity, new ResultCallback<LogFileBean>() {
            @Override
            public void onError(int code, String msg) {
                dismissLoading();
                progressDialog.dismiss();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
            }

            @Override
            public void onResponse(LogFileBean logFileBean) {
                // A null bean is handled like a request error, so a download is never started
                // without a file path.
                if (logFileBean == null) {
                    dismissLoading();
                    progressDialog.dismiss();
                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
                    return;
                }
                dismissLoading();
                progressDialog.dismiss();
                startLogDownload(HisiSettingPresenter.this, logFileBean);
            }
        }).send();
    }

    private void onCheckedForEdog(String value, SettingMenu menu, Boolean result) throws Exception {
        // When GPS is unavailable, the edog change is not sent. Progress is hidden and only an
        // informational alert is shown.
        if (result) {
            setEdogSetting(value, menu);
        } else {
            activity.hideProgressDialog();
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_gps_close_edog_alert));
            messageDialog.setSingleButton(activity.getString(R.string.know), null);
            messageDialog.show();
        }
    }

    private void onEdogError(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    private void queryDataCollectAuth() {
        new GetDataCollectAuth(activity, new ResultCallback<String>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onResponse(String value) {
                // Authorization is true only for exactly "1"; null or any other value clears it.
                // The settings screen is redrawn only when the host is a
                // CommonRedesignSettingActivity.
                setDataCollectAuthorized(HisiSettingPresenter.this, "1".equals(value));
                if (activity instanceof CommonRedesignSettingActivity) {
                    ((CommonRedesignSettingActivity) activity).refreshSettings();
                }
            }
        }).request();
    }

    private void refreshAdasAttr() {
        new GetHisiAdasAttr(activity, new ResultCallback<HisiAdasAttr>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(HisiAdasAttr attr) {
                activity.hideProgressDialog();
                // hisiMenu and attr must both be non-null. Only these five ADAS fields are copied,
                // then the list is redrawn and success is reported.
                getHisiMenu(HisiSettingPresenter.this).setAdas_on(attr.getAdas_on());
                getHisiMenu(HisiSettingPresenter.this).setAdas_environment_lable(attr.getAdas_environment_lable());
                getHisiMenu(HisiSettingPresenter.this).setAdas_lane_departure(attr.getAdas_lane_departure());
                getHisiMenu(HisiSettingPresenter.this).setAdas_limber_crash(attr.getAdas_limber_crash());
                getHisiMenu(HisiSettingPresenter.this).setAdas_limber_launch(attr.getAdas_limber_launch());
                menuAdapter.notifyDataSetChanged();
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).send();
    }

    /**
     * These static package-private accessors read and write private presenter state for code that
     * holds a presenter reference.
     */
    static boolean isSupportBack(HisiSettingPresenter presenter) {
        return presenter.supportBack;
    }

    private String[] getFrontH264Formats() {
        // Returns an empty array when the menu or its format-support block is absent. When that
        // block is present, its front entry is assumed non-null.
        String[] values = new String[0];
        return hisiMenu != null && hisiMenu.getVideo_format_support() != null
                ? hisiMenu.getVideo_format_support().getFront().getH264()
                : values;
    }

    private void refreshEdogAttr() {
        new EdogAttrRequest(activity, new ResultCallback<HisiEdogAttr>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(HisiEdogAttr attr) {
                activity.hideProgressDialog();
                // hisiMenu and attr must both be non-null. Only these three edog fields are copied
                // before the list is redrawn.
                getHisiMenu(HisiSettingPresenter.this).setEdog_on(attr.getEdog_on());
                getHisiMenu(HisiSettingPresenter.this).setEdog_photo_enable(attr.getEdog_photo_enable());
                getHisiMenu(HisiSettingPresenter.this).setEdog_ratelimit_enable(attr.getEdog_ratelimit_enable());
                menuAdapter.notifyDataSetChanged();
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).send();
    }

    static HisiDeviceAttr getDeviceAttr(HisiSettingPresenter presenter) {
        return presenter.deviceAttr;
    }

    private String[] getFrontHevcFormats() {
        String[] values = new String[0];
        return hisiMenu != null && hisiMenu.getVideo_format_support() != null
                ? hisiMenu.getVideo_format_support().getFront().getHevc()
                : values;
    }

    static HisiMenu getHisiMenu(HisiSettingPresenter presenter) {
        return presenter.hisiMenu;
    }

    private String[] getH264ResolutionValues() {
        String[] values = new String[0];
        // For these three plugin names, the resource array is only a starting value. The chain
        // below has no branch for them, so it falls through to the last else-if. There, hisiMenu's
        // video_format overwrites the array whenever it is present.
        if ("MAIHisiDashCam".equals(activity.getPluginName())
                || "MAIHisiMirrorDashCam".equals(activity.getPluginName())
                || "MAIHisiDashCam2".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_resolution_values);
        }
        // This is a separate if, not an else-if of the block above. Each branch assigns values
        // outright, and the final else-if falls back to the device-reported front H264 list.
        if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(activity.getPluginName()) ||
                "Mai2500HisiDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(activity.getPluginName())) {
            // activity.getChannel() must be non-null, because equals is called on it. Only these
            // two channel values select the inland array; every other channel gets the default
            // dr2400 array.
            if (activity.getChannel().equals(Long.valueOf(40001001L)) || activity.getChannel().equals(Long.valueOf(40001002L))) {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr2400_resolution_values);
            }
        } else if ("Mai2401HisiDashCam".equals(activity.getPluginName())) {
            if (activity.getChannel().equals(Long.valueOf(49001001L)) || activity.getChannel().equals(Long.valueOf(49001002L))) {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_264_dr2400_resolution_values);
            }
        } else if (hisiMenu != null && hisiMenu.getVideo_format() != null) {
            values = hisiMenu.getVideo_format().getFront().getH264();
        }
        return values;
    }

    private void sendStartupFlag() {
        // The flag value "1" is sent fire-and-forget. Both the outcome and any error are ignored.
        new HisiCardFlagRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onResponse(Boolean result) {
            }
        }).send("1");
    }

    static void setDataCollectAuthorized(HisiSettingPresenter presenter, boolean authorized) {
        presenter.dataCollectAuthorized = authorized;
    }

    private String[] getHevcResolutionValues() {
        String[] values = new String[0];
        // Unlike the H264 lookup, this is one exclusive chain. A matched plugin name always keeps
        // its resource array, and the device menu is used only when no name matches.
        if ("MAIHisiDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_265_resolution_values);
        } else if ("MAIHisiMirrorDashCam".equals(activity.getPluginName())
                || "MAIHisiDashCam2".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_video_265_006_resolution_values);
        } else if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCamIntl".equals(activity.getPluginName()) ||
                "Mai2500HisiDashCam".equals(activity.getPluginName())) {
            values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(activity.getPluginName())) {
            if (activity.getChannel().equals(Long.valueOf(40001001L)) || activity.getChannel().equals(Long.valueOf(40001002L))) {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2400_inland_resolution_values);
            } else {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2400_resolution_values);
            }
        } else if ("Mai2401HisiDashCam".equals(activity.getPluginName())) {
            if (activity.getChannel().equals(Long.valueOf(49001001L)) || activity.getChannel().equals(Long.valueOf(49001002L))) {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2400_inland_resolution_values);
            } else {
                values = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr2400_resolution_values);
            }
        } else if (hisiMenu != null && hisiMenu.getVideo_format() != null) {
            values = hisiMenu.getVideo_format().getFront().getHevc();
        }
        return values;
    }

    private void sendDeviceCommand(String subType) {
        // This goes through DvrStatusManager.getInstance for the current plugin on every call, not
        // through the commandManager field.
        DvrStatusManager.getInstance(activity, activity.getPluginName()).requestSensor(subType, null);
    }

    static void setSupportBack(HisiSettingPresenter presenter, boolean supportBack) {
        presenter.supportBack = supportBack;
    }

    private String[] getInsideH264Formats() {
        // Returns an empty array when the menu or its format-support block is absent. When that
        // block is present, its inside entry is assumed non-null.
        String[] values = new String[0];
        return hisiMenu != null && hisiMenu.getVideo_format_support() != null
                ? hisiMenu.getVideo_format_support().getInside().getH264()
                : values;
    }

    static void setDeviceAttr(HisiSettingPresenter presenter, HisiDeviceAttr deviceAttr) {
        presenter.deviceAttr = deviceAttr;
    }
}
