package com.mibetro.dashcam.ui.presenter.impl;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.DvrStateRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.FactoryResetRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.FormatSdCardRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiMenu;
import com.mibetro.dashcam.interactor.hisicardvapi.SetSystemTimeRequest;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.HelperModel;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.AboutActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.CommonSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.ElectronicDogCacheProvinceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.MenuSettingPresenter;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.CameraAngleCheckActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ChangePwdActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.RotateCamActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetCloudDogAgreementAct;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingDeviceCameraAngleCheckActivity;
import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;
import com.mibetro.dashcam.ui.view.HisiPassportDialog;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.HdrFeatureGuard;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import com.mibetro.dashcam.ui.presenter.impl.ResultCallback;

public class HisiSettingPresenter extends BaseSettingPresenter {
    private HisiMenu hisiMenu;
    private HisiDeviceAttr deviceAttr;
    private String wifiPassword;
    private MenuSettingPresenter menuPresenter;
    private DvrStatusManager commandManager;

    private boolean isAgree = false;
    private boolean backCamEnabled = false;
    private boolean frontCamera = false;

    @Override
    public void onMenuSelected(SettingMenu menu) {
        // Any selection made before both the menu and the device attributes have loaded only
        // starts the load. The selection itself is dropped, so the user has to pick the item again
        // once loading finishes.
        if (hisiMenu == null || deviceAttr == null) {
            loadDeviceAttr();
            return;
        }
        switch (menu) {
            case AR_NAVIGATION:
                SettingCommonHelperActivity.start(activity, activity.getDeviceId(), HelperModel.GUIDE_AR_NAV);
                break;
            case SYSTEMTIME:
                activity.showProgressDialog();
                new SetSystemTimeRequest(activity, new ResultCallback<Boolean>() {

                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(final Boolean success) {
                        activity.hideProgressDialog();
                        if (success) {
                            Calendar cal = Calendar.getInstance();
                            // The cached device time is set from the phone clock when the response
                            // arrives, as 14 digits: a four-digit year, then month, day, hour,
                            // minute and second as two digits each. Locale.ENGLISH keeps the
                            // digits ASCII whatever the phone's language.
                            String builder = new SimpleDateFormat(
                                    "yyyyMMddHHmmss", Locale.ENGLISH).format(cal
                                    .getTime());
                            // Updating the cached attributes lets refreshItem show the corrected
                            // time without fetching it from the device again.
                            HisiSettingPresenter.getDeviceAttr(HisiSettingPresenter.this).setDevts(builder);
                            adapter.refreshItem(menu);
                            activity.showSnack(activity
                                    .getString(com.mibetro.dashcam.R.string.dc_already_correct_time));

                        } else
                            activity.showSnack(activity
                                    .getString(com.mibetro.dashcam.R.string.dc_correct_time_fail));
                    }
                }).send();
                break;
            case SD_FORMAT:
                showLoading(DashCamUtils.getFormattingMessage(activity));
                // Keep-screen-on is set for the whole format and cleared in both onError and
                // onResponse, so every path that ends the request turns it off.
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new FormatSdCardRequest(activity, new ResultCallback<Boolean>() {
                    private void retrySdFormat() throws Exception {
                        // A retry re-enters the SD_FORMAT case, which shows loading and sets
                        // keep-screen-on again. This is why onError clears the flag before it
                        // offers the retry dialog.
                        onMenuSelected(SettingMenu.SD_FORMAT);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        DashCamUtils.showFormatFailedDialog(activity, () -> {
                            retrySdFormat();
                        });
                    }

                    @Override
                    public void onResponse(final Boolean success) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity
                                .getString(com.mibetro.dashcam.R.string.dc_sd_format_success));
                    }
                }).send();
                break;
            case RESET:
                activity.showProgressDialog();
                // As with formatting, both callbacks turn keep-screen-on off again.
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new FactoryResetRequest(activity, new ResultCallback<Boolean>() {
                    @Override
                    public void onError(int errorCode, String msg) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_error));
                    }

                    @Override
                    public void onResponse(final Boolean success) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_success));
                        // After a successful reset this screen closes and a local broadcast goes
                        // out. Receivers registered for that exact action string can then react to
                        // the reset.
                        activity.finish();
                        LocalBroadcastManager.getInstance(activity).e(new Intent("action.exit.devcice"));
                    }
                }).send();
                break;
            case ELECTRONIC_DOG_CACHE_PROVINCE:
                activity.startActivity(createIntent(ElectronicDogCacheProvinceActivity.class, null));
                break;
            case SET_WIFI_PASSPORT:
                // wifiPassword is passed as it is cached and may still be null if no password has
                // been stored.
                HisiPassportDialog wifiPassportDialog = new HisiPassportDialog(activity, wifiPassword, activity.getDeviceId());
                wifiPassportDialog.setTitle(activity.getString(com.mibetro.dashcam.R.string.dc_wifi_passport_title));
                wifiPassportDialog.show();
                break;
            case ABOUT:
                // deviceAttr cannot be null here because of the guard at the top of this method.
                AboutActivity.start(activity, new AboutActivity.AboutActIntentData(deviceAttr.getSoftversion(), deviceAttr.getSoftversion_date(), deviceAttr.getEdogversion(), null, null, DashCamConstants.VersionFlagOneBis, activity.getDeviceId(), deviceAttr.getDevchannel()));
                break;
            case ADAS_CAMERA_LENS_CALIBRATION:
                openCameraAngleCheck(4);
                break;
            case SET_WIFI_PASSPORT_REDESIGN:
                // Redesigned screens get the whole current menu as a JSON string instead of
                // reading it back from the device.
                ChangePwdActivity.start(activity, activity.getDeviceId(), JSON.toJSONString(hisiMenu), DashCamConstants.VersionFlagOneBis);
                break;
            case SYNC_WHEELPATH_IMMEDIATELY:
                syncWheelPath();
                break;
            case VIDEO_SETTING:
                // Every settings screen in the cases below is started with request code 1, so all
                // of their results are handled under the same code.
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 1), 1);
                break;
            case PARK_MONITORING_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 3), 1);
                break;
            case ADAS_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 4), 1);
                break;
            case ADAS_ALERT:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 5), 1);
                break;
            case ELECTRONIC_DOG_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 6), 1);
                break;
            case ELECTRONIC_DOG_ALERT:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 7), 1);
                break;
            case ADVANCED_SETTING:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 2), 1);
                break;
            case SPEED_WATERMARK_ROUTE:
                activity.startActivityForResult(createIntent(CommonSettingActivity.class, 8), 1);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE:
                activity.startActivityForResult(createIntent(ParkMonitorEnterTimeActivity.class, 9), 1);
                break;
            case VIDEO_CODE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 111), 1);
                break;
            case PARK_MONITOR_THRESHOLD_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 110), 1);
                break;
            case GSENSOR_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 105), 1);
                break;
            case TIME_LAPSE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 104), 1);
                break;
            case WDR_ROUTE:
            case HDR_ROUTE:
                // HDR_ROUTE maps to mode 101 and WDR_ROUTE to mode 100. The setting screen opens
                // only through the guard's callback, which is given the current resolution.
                int hdrMode = SettingMenu.HDR_ROUTE.equals(menu) ? 101 : 100;
                HdrFeatureGuard.runIfHdrSupported(activity, hisiMenu.getResolution(), () -> {
                    startWdrSetting(hdrMode);
                });
                break;
            case SPEED_WATERMARK_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 102), 1);
                break;
            case P1N_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 103), 1);
                break;
            case VOICE_CONTROL_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 112), 1);
                break;
            case AUDIO_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 107), 1);
                break;
            case CLOUD_ELECTRONIC_DOG_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 113), 1);
                break;
            case ADAS_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 114), 1);
                break;
            case ADAS_ALERT_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 115), 1);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE_REDESIGN:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 109), 1);
                break;
            case SYSTEMTIME_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 116), 1);
                break;
            case WIFI_SETTING_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 117), 1);
                break;
            case WHEELPATH_ENTRANCE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 118), 1);
                break;
            case VOLUME_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 106), 1);
                break;
            case SCREEN_PROTECTION_MODE_CHOICE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 127), 1);
                break;
            case SCREEN_STANDBY_MODE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 119), 1);
                break;
            case TURN_ON_OFF_ALERT_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 120), 1);
                break;
            case EVENT_DETECTION_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 121), 1);
                break;
            case MONITOR_LIGHT_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 122), 1);
                break;
            case DETECT_CRASH_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 123), 1);
                break;
            case VIDEO_RESOLUTION_AND_FPS:
            case VIDEO_RESOLUTION_AND_FPS_NEW:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 128), 1);
                break;
            case PICTURE_MODE:
                activity.startActivityForResult(
                        createIntent(CommonRedesignSettingActivity.class, 129),
                        1);
                break;
            case IRLED_MODE:
                activity.startActivityForResult(
                        createIntent(CommonRedesignSettingActivity.class, 130),
                        1);
                break;
            case SATELLITE_POS_STATUS_ROUTE:
                SetSatelliteLocateAct.start(activity, activity.getDeviceId(), JSON.toJSONString(hisiMenu), DashCamConstants.VersionFlagOneBis);
                break;
            case VOLTAGE_PROTECT_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 124), 1);
                break;
            case ROTATE_PLAY_STREAM_ROUTE:
                // The rear camera is probed only when the front camera cannot rotate or mirror and
                // back-camera support is not already known.
                if (hisiMenu.frontSupportRotateOrMirror()) {
                    RotateCamActivity.start(activity, activity.getDeviceId(), JSON.toJSONString(hisiMenu), DashCamConstants.VersionFlagOneBis, backCamEnabled, 1);
                } else if (backCamEnabled) {
                    RotateCamActivity.start(activity, activity.getDeviceId(), JSON.toJSONString(hisiMenu), DashCamConstants.VersionFlagOneBis, backCamEnabled, 1);
                } else {
                    activity.showProgressDialog();
                    new DvrStateRequest(activity, new ResultCallback<DvrState>() {

                        @Override
                        public void onError(int errorCode, String msg) {
                            activity.hideProgressDialog();
                            AppLogger.debug("getdvrState error  " + errorCode + "     " + msg);
                        }

                        @Override
                        public void onResponse(final DvrState result) {
                            // A null state is only logged and the user sees no message. The
                            // progress dialog below is still hidden on every response path.
                            if (result != null) {
                                if (result.supportBack()) {
                                    HisiSettingPresenter.setSupportBack(HisiSettingPresenter.this, true);
                                    RotateCamActivity.start(activity, activity.getDeviceId(), JSON.toJSONString(HisiSettingPresenter.getHisiMenu(HisiSettingPresenter.this)), DashCamConstants.VersionFlagOneBis, HisiSettingPresenter.getSupportBack(HisiSettingPresenter.this), 1);
                                } else {
                                    activity.showSnackById(com.mibetro.dashcam.R.string.dc_rotate_play_stream_no_backcam);
                                }
                            } else {
                                AppLogger.debug("dvrState is null");
                            }
                            activity.hideProgressDialog();
                        }
                    }).send();
                }
                break;
            case BOOT_UP_ALLOW_P2P_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 125), 1);
                break;
            case VOLTAGE_PROTECT_NINE_ROUTE:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 126), 1);
                break;
            case PICTURE_QUALITY:
                activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 131), 1);
                break;
            case PTZ:
                // The boot-position confirmation reports its outcome to onParkRecordModeResult.
                showAdasConfirmDialog(HisiSettingPresenter.this::onParkRecordModeResult, activity.getString(com.mibetro.dashcam.R.string.dc_default_boot_position));
                break;
            case PTZ_WATCH:
                // Command "0" is sent only while frontCamera is false, and it goes out before the
                // PTZ screen opens.
                if (!frontCamera) sendDeviceCommand("0");
                PTZSettingActivity.start(activity, activity.getDeviceId(), JSON.toJSONString(hisiMenu), 1);
                break;
            case GET_LOG:
                // fetchLogFile runs only through the storage-permission request.
                activity.requestPermissions(this::fetchLogFile, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

        }
    }

    /**
     * Both callbacks hide the progress dialog. A null menu is reported the same way as a
     * connection error.
     */
    public void fetchHisiMenu() {
        new GetHisiMenu(activity, new ResultCallback<HisiMenu>() {
            @Override
            public void onError(int errorCode, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity
                        .getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
            }

            @Override
            public void onResponse(HisiMenu menu) {
                activity.hideProgressDialog();
                if (menu != null) {
                    // The new menu is stored before the items are rebuilt and listeners are
                    // notified, so later steps see the fresh menu instead of the old one.
                    HisiSettingPresenter.setHisiMenu(HisiSettingPresenter.this, menu);
                    DashCamUtils.uploadEnabledSettings(activity, activity.getChannel(), menu, HisiSettingPresenter.getDeviceAttr(HisiSettingPresenter.this));
                    adapter.setItems(buildMenuItems());
                    adapter.notifyDataSetChanged();
                    onMenuChanged(HisiSettingPresenter.this.settingItems);
                } else activity.showSnack(activity
                        .getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
            }
        }).send();
    }

    @Override
    public void cancelPending() {
        // The base cancellation runs first, then the Wi-Fi check and sync.
        super.cancelPending();
        checkWifiAndSync();
        // commandManager is null when the device has neither a rear nor an inside camera. The key
        // must match the one registered in init.
        if (commandManager != null) commandManager.unregisterClient(String.valueOf(this.hashCode()));
    }

    public void showCloudDogFourGDialog() {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setDialogTitle(activity.getString(com.mibetro.dashcam.R.string.dc_setting_cloud_electronic_4g_dialog_title));
        dialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_setting_cloud_electronic_dog_4g_dialog_content));
        dialog.setSingleButton(activity.getString(com.mibetro.dashcam.R.string.dc_i_know), null);
        dialog.show();
    }

    /**
     * Returns the first position whose entry equals dst. A miss, a null dst or an empty array all
     * give 0, the same as a match at the first position. A null entry checked before any match
     * throws.
     */
    public int indexOfString(String dst, String[] src) {
        for (int i = 0; i < src.length; i++) {
            if (src[i].equals(dst)) return i;
        }
        return 0;
    }

    public void openCameraAngleCheck(int cameraType) {
        // Category 3 devices use CameraAngleCheckActivity. All others use the redesigned screen
        // with an extra argument of 1. ADAS lens calibration passes cameraType 4.
        if (3 == activity.getDashCam().getDashCamCategory()) {
            CameraAngleCheckActivity.start(activity, activity.getDeviceId(), cameraType);
        } else {
            SettingDeviceCameraAngleCheckActivity.start(activity, activity.getDeviceId(),
                    1, cameraType);
        }
    }

    @Override
    public void init() {
        // The poll action always goes through runAfterConnectCheck.
        addPollTask(new BaseSettingPresenter.PollTask(0, 3, 3000L, 1, callback -> runAfterConnectCheck(callback)));
        // Devices with a second camera report their DVR status to this presenter
        if (activity.getDashCam().supportRearCamera() || activity.getDashCam().supportInsideCamera()) {
            // Registration uses this presenter's hash code as the client key. cancelPending must
            // unregister with the same key.
            commandManager = DvrStatusManager.getInstance(activity, activity.getDeviceIp());
            commandManager.registerClient(String.valueOf(hashCode()));
        }
    }

    @Override
    public void refresh() {
        // The result carries the menu and device attributes as JSON under "menu" and "deviceAttr",
        // plus the password under "wifi_pwd". Each extra is left out when its value is null, yet
        // RESULT_OK is always set, even on an empty intent.
        Intent intent = new Intent();
        HisiMenu hisiMenu2 = hisiMenu;
        if (hisiMenu2 != null)
            intent.putExtra("menu", JSON.toJSONString(hisiMenu2));
        HisiDeviceAttr hisiDeviceAttr2 = deviceAttr;
        if (hisiDeviceAttr2 != null)
            intent.putExtra("deviceAttr", JSON.toJSONString(hisiDeviceAttr2));
        String str = wifiPassword;
        if (str != null)
            intent.putExtra("wifi_pwd", str);
        activity.setResult(Activity.RESULT_OK, intent);
    }

    public SimpleDateFormat getDateFormat() {
        // The mode is matched with String.equals, so only the strings "0", "1" and "2" select a
        // pattern. "0" gives year-month-day, "1" month-day-year and "2" day-month-year, all
        // followed by HH:mm:ss. Any other value, including null or a number, keeps the
        // year-month-day default.
        Object mode = getCurrentValue(SettingMenu.DATEFORMAT);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if ("0".equals(mode)) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        } else if ("2".equals(mode)) {
            format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        } else if ("1".equals(mode)) {
            format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.ENGLISH);
        }
        return format;
    }

    public void openCloudDogAgreement(int requestCode) {
        Intent intent = createIntent(SetCloudDogAgreementAct.class, null);
        // The agreement screen receives the current isAgree flag, and the caller chooses the
        // request code.
        intent.putExtra("isAgree", isAgree);
        activity.startActivityForResult(intent, requestCode);
        // The transition is applied right after startActivityForResult so that it animates this
        // launch.
        activity.overridePendingTransition(com.mibetro.dashcam.R.anim.second_activity_in,
                com.mibetro.dashcam.R.anim.first_activity_out);
    }
}
