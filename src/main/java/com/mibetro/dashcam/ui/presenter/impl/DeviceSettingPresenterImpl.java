/*
 * Drives the dash-cam settings list: builds the rows for the connected plugin, loads the camera's
 * timestamp, Wi-Fi name and menu settings, and turns each row change into a device request.
 * onRefresh enters a fixed chain, fetchTimestamp then fetchWifiName then fetchMenuSettings, where
 * each step moves on even if its own request fails. The cached settings, timestamp and wifiName
 * fields are shared across the handlers, and a value sent to the device is stored in settings only
 * after a true reply. Child screens return edited settings as JSON through onActivityResult, and
 * SD formatting completes by polling through RetryFormatTask and FormatStatusCallback.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.cardvapi.ArgOkCheckRequest;
import com.mibetro.dashcam.interactor.cardvapi.ArgStatusCheckRequest;
import com.mibetro.dashcam.interactor.cardvapi.ArgStatusProbeRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetDateTimeFormatRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetRecordQualityRequest;
import com.mibetro.dashcam.interactor.cardvapi.CardArgRequest;
import com.mibetro.dashcam.interactor.cardvapi.CardFlagRequest;
import com.mibetro.dashcam.interactor.cardvapi.CardSwitchRequest;
import com.mibetro.dashcam.interactor.cardvapi.CheckCardvStatusInteractor;
import com.mibetro.dashcam.interactor.cardvapi.ExactOkNoArgRequest;
import com.mibetro.dashcam.interactor.cardvapi.GetMenuSettings;
import com.mibetro.dashcam.interactor.cardvapi.OkPrefixRequest;
import com.mibetro.dashcam.interactor.cardvapi.ParamPowerRequest;
import com.mibetro.dashcam.interactor.cardvapi.ParamStateRequest;
import com.mibetro.dashcam.interactor.cardvapi.ParamStatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.ParamUpdateRequest;
import com.mibetro.dashcam.interactor.cardvapi.PropertyRequest;
import com.mibetro.dashcam.interactor.cardvapi.RetryStatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.SetParkMonitoringInteractor;
import com.mibetro.dashcam.interactor.cardvapi.SetParkOption;
import com.mibetro.dashcam.interactor.cardvapi.SetParkOptionAlt;
import com.mibetro.dashcam.interactor.cardvapi.SetRecordOption;
import com.mibetro.dashcam.interactor.cardvapi.StatusRequest;
import com.mibetro.dashcam.interactor.cardvapi.TimestampRequest;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.CarDVTimestamp;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.AdvancedSettingActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.mstar.MstarAdasSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.mstar.MstarParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.mstar.MstarSpeedPositionWatermarkActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.mstar.MstarVideoSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingSyncWheelPathActivity;
import com.mibetro.dashcam.ui.adapter.SettingsAdapter;
import com.mibetro.dashcam.ui.adapter.SettingsAdapter.OnSettingChangeListener;
import com.mibetro.dashcam.ui.presenter.SettingPresenterBase;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.VersionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import callback.ResponseCallback2;

/**
 * Serves both the main settings screen and the advanced settings screen, with one constructor for
 * each; as the adapter's listener it receives every row change through onSettingChanged.
 */
public class DeviceSettingPresenterImpl implements SettingPresenterBase,
        OnSettingChangeListener {
    /**
     * Request code for every child settings screen this presenter starts for result;
     * onActivityResult treats all of them alike and reads a "menu" JSON extra from the result.
     */
    private static final int REQUEST_CODE_ACTIVITY = 1;
    /**
     * Rows in display order; onSettingChanged takes a row's position from indexOf on this list, so
     * the order built here decides which adapter row a success callback refreshes.
     */
    private List<SettingMenu> menus = new ArrayList<>();
    /**
     * Package-private so RetryFormatTask and FormatStatusCallback can reach the activity's
     * handler, snackbar, window and strings during the SD-format polling.
     */
    BaseDeviceActivity activity;
    private SettingsAdapter adapter;
    /**
     * Cached device settings: the first constructor leaves it null until fetchMenuSettings or
     * onActivityResult fills it, while the second copies it from the activity. Success callbacks
     * in onSettingChanged call setters on it directly, so it must be loaded before a row change
     * arrives.
     */
    private MenuSettings settings;
    /**
     * Wi-Fi name from fetchWifiName; a null or empty value makes onRefresh restart the fetch chain
     * at that step, and it is passed along to the adapter and to the advanced screen.
     */
    private String wifiName;
    /**
     * Presenter-owned dialog, separate from the activity's own progress dialog; the SD-format flow
     * uses it, and showProgress and dismissProgress keep at most one instance alive.
     */
    ProgressDialog progressDialog;

    /**
     * Builds the main screen's row list once: BG_LINE first, then a fixed set and order chosen by
     * plugin name, with some rows gated on the firmware version stored for the current device.
     */
    public DeviceSettingPresenterImpl(DeviceSettingActivity activity, SettingsAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        adapter.setSettingListener(this);
        // Read once from the local database; when no record exists info is null, and every
        // version-gated row below is then left out.
        DBDeviceInfo info = DeviceDatabase.getInstance(this.activity).getDeviceInfo(activity.getCurrentDeviceId());
        menus.add(SettingMenu.BG_LINE);
        if ("MJDashCam".equals(activity.getPluginName())) {
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menus.add(SettingMenu.GSENSOR);
            // WIFI_SETTING is added only when VersionUtils does not rate the stored firmware as
            // older than "1.0.11"; a missing record drops it as well.
            if (info != null && !VersionUtils.isOlderVersion(info.getFWversion(), "1.0.11")) {
                menus.add(SettingMenu.WIFI_SETTING);
            }
            menus.add(SettingMenu.SYSTEMTIME);
        } else if ("MJMirrorDashCam".equals(activity.getPluginName())) {
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.VOLUME);
            menus.add(SettingMenu.VOICE_CONTROL);
            menus.add(SettingMenu.VIDEO_QUALITY);
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menus.add(SettingMenu.SYSTEMTIME);
            menus.add(SettingMenu.ABOUT);
        } else if ("MJDashCam1s".equals(activity.getPluginName())) {
            menus.add(SettingMenu.BOOT_MUSIC);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menus.add(SettingMenu.SYSTEMTIME);
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.VOLUME);
            menus.add(SettingMenu.VOICE_CONTROL);
            menus.add(SettingMenu.VIDEO_QUALITY);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            menus.add(SettingMenu.PARK_MONITORING);
            menus.add(SettingMenu.SD_STATUS);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        } else if ("MAIDashCam1s".equals(activity.getPluginName())) {
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.VOICE_CONTROL);
            menus.add(SettingMenu.VOLUME);
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.SYSTEMTIME);
            menus.add(SettingMenu.ADVANCED_SETTING);
            menus.add(SettingMenu.SD_STATUS);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.VOICE_LANGUAGE);
            menus.add(SettingMenu.ABOUT);
        } else if ("MaiDashCamLowCostDown".equals(activity.getPluginName())) {
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.BOOT_MUSIC);
            menus.add(SettingMenu.VOICE_CONTROL);
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menus.add(SettingMenu.VOLUME);
            menus.add(SettingMenu.SYSTEMTIME);
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.PARK_MONITORING);
            menus.add(SettingMenu.TIME_LAPSE);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menus.add(SettingMenu.WDR);
            menus.add(SettingMenu.P1N);
            menus.add(SettingMenu.VOICE_LANGUAGE);
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        } else if ("Mai2800MstarDashCam".equals(activity.getPluginName())) {
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);
            menus.add(SettingMenu.SYSTEMTIME);
            menus.add(SettingMenu.DATEFORMAT);
            menus.add(SettingMenu.VOICE_LANGUAGE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.VOLUME);
            menus.add(SettingMenu.VIDEO_SETTING);
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.SPEED_WATERMARK);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.PARK_MONITORING_ACC);
            menus.add(SettingMenu.TIME_LAPSE);
            menus.add(SettingMenu.ADAS);
            menus.add(SettingMenu.ELECTRONIC_DOG);
            menus.add(SettingMenu.BG_LINE);
            // Adds the wheel-path entrance only when the platform reports support, so this list
            // can differ by one row between installs.
            addWheelPathMenu();
            menus.add(SettingMenu.SD_FORMAT);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        } else {
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.VOLUME);
            // Each of these two rows depends on its own DashCamUtils check of the stored firmware,
            // so a device may get both rows, one of them or neither.
            if (info != null && DashCamUtils.isNewerThanInitialVersion(info.getFWversion())) {
                menus.add(SettingMenu.VOICE_CONTROL);
            }
            if (info != null && DashCamUtils.isLegacyVersion(info.getFWversion())) {
                menus.add(SettingMenu.VIDEO_QUALITY);
            }
            menus.add(SettingMenu.SYSTEMTIME);
            menus.add(SettingMenu.CAMERA_CALIBRATE);
            menus.add(SettingMenu.SD_STATUS);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.ABOUT);
        }
        // The adapter is given DashCamUtils.filterSettingMenus's result for this list; the menus
        // field itself is not replaced here.
        adapter.setMenus(DashCamUtils.filterSettingMenus(activity, menus));
    }

    /**
     * Camera clock reading from fetchTimestamp; it stays null if that request fails or returns
     * null, and a successful SYSTEMTIME change overwrites its fields with the phone's time.
     */
    private CarDVTimestamp timestamp;

    @Override
    public void onRefresh() {
        // Starts the fetch chain at the first piece of state still missing. Example: with
        // timestamp set but wifiName empty, only fetchWifiName and then fetchMenuSettings run.
        // When all three are present nothing is requested and no dialog is shown. Each branch
        // shows the activity's progress dialog first and posts its fetch 400 ms later on the
        // activity's handler.
        if (timestamp == null) {
            activity.showProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchTimestamp();
                }
            }, 400);
        } else if (TextUtils.isEmpty(wifiName)) {
            activity.showProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchWifiName();
                }
            }, 400);
        } else if (settings == null) {
            activity.showProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchMenuSettings();
                }
            }, 400);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results under REQUEST_CODE_ACTIVITY are handled; a cancelled screen, a missing
        // intent or an empty "menu" extra leaves settings untouched.
        if (requestCode == REQUEST_CODE_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String jsonSettings = data.getStringExtra("menu");
                if (!TextUtils.isEmpty(jsonSettings)) {
                    // The returned JSON replaces the whole cached settings object instead of
                    // merging into it, and the adapter redraws with the wifiName already held.
                    settings = JSON.parseObject(jsonSettings, MenuSettings.class);
                    adapter.updateSettings(settings, wifiName);
                }
            }
        }
    }

    /**
     * Last step of the refresh chain and the only step that hides the progress dialog, which it
     * does on both the error and the response path.
     */
    public void fetchMenuSettings() {
        new GetMenuSettings(activity, new ResponseCallback2<MenuSettings>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
                // Error code -3 additionally opens the activity's other-connected dialog after the
                // generic connection-error snack.
                if (errorCode == -3) {
                    activity.showOtherConnectedDialog();
                }
            }

            @Override
            public void onResponse(MenuSettings response) {
                activity.hideProgressDialog();
                if (response != null) {
                    settings = response;
                    // Persists the fetched settings: an existing device record is updated,
                    // otherwise a new one keyed by the current device id is created with the
                    // device type name as its bssid.
                    DBDeviceInfo info = DeviceDatabase.getInstance(activity).getDeviceInfo(activity.getCurrentDeviceId());
                    if (info == null) {
                        info = new DBDeviceInfo();
                        info.setBssid(activity.getDeviceTypeName());
                        info.setDeviceId(activity.getCurrentDeviceId());
                    }
                    DashCamUtils.copyMenuSettings(info, response);
                    // The stored timestamp is written only when fetchTimestamp succeeded earlier
                    // in the chain; otherwise the record keeps whatever date it already had.
                    if (timestamp != null) {
                        info.setTimestamp(timestamp.getDate());
                    }
                    DeviceDatabase.getInstance(activity).saveDeviceInfo(info);
                    // The adapter receives settings, timestamp and wifiName together; timestamp or
                    // wifiName may still be null here when their earlier steps failed.
                    adapter.updateSettingsWithTimestamp(settings, timestamp, wifiName);
                } else {
                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
                }
            }
        }).request();
    }

    /**
     * First step of the refresh chain. Both callbacks continue to fetchWifiName, so a failed
     * timestamp read never stops the chain, and a null response keeps any earlier timestamp.
     */
    public void fetchTimestamp() {
        new TimestampRequest(activity, new ResponseCallback2<CarDVTimestamp>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                fetchWifiName();
            }

            @Override
            public void onResponse(CarDVTimestamp response) {
                if (response != null) {
                    timestamp = response;
                }
                fetchWifiName();
            }
        }).fetchTimestamp();
    }

    /**
     * Second step of the chain. The response is stored as it comes, null included, and either
     * outcome moves on to fetchMenuSettings.
     */
    public void fetchWifiName() {
        new PropertyRequest(activity, new ResponseCallback2<String>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                fetchMenuSettings();
            }

            @Override
            public void onResponse(String response) {
                wifiName = response;
                fetchMenuSettings();
            }
        }).fetchProperty();
    }

    /**
     * Replaces any dialog already shown so only one presenter dialog exists at a time; with
     * setCancelable(false) the back key does not close it, so it stays until dismissProgress runs.
     */
    public void showProgress(String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Error consumer for the TIME_LAPSE recording check, with the signature the subscribe call
     * there expects; the user sees only the generic modify_fail snack.
     */
    private void showModifyFailure(Throwable error) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * Polls the card status every 2000 ms after a successful format request. Counts start at 0 and
     * each non-ready reply calls this with count + 1, so polls run for counts 0 to 5, six in all,
     * and the call with 6 gives up with the format-failure snack. An error from any poll ends the
     * flow at once in FormatStatusCallback.
     */
    void scheduleFormatCheck(int retryCount) {
        if (retryCount > 5) {
            clearScreenLock();
            activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_sd_format_fail));
            return;
        }
        activity.handler.postDelayed(new RetryFormatTask(this, retryCount),
                2000);
    }

    /**
     * Runs after a voice language change: uploads the freshly fetched settings over the activity's
     * channel, then for one plugin rebuilds menus in the order the first constructor uses for it
     * and replaces the field with the filtered list, so later indexOf lookups use that list.
     */
    private void saveAndRefreshMenus(MenuSettings newSettings) {
        DashCamUtils.uploadSettingMenus(activity, activity.getChannel(), newSettings);
        if ("MAIDashCam1s".equals(activity.getPluginName())) {
            menus.clear();
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.AUDIO);
            menus.add(SettingMenu.VOICE_CONTROL);
            menus.add(SettingMenu.VOLUME);
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.SYSTEMTIME);
            menus.add(SettingMenu.ADVANCED_SETTING);
            menus.add(SettingMenu.SD_STATUS);
            menus.add(SettingMenu.RESET);
            menus.add(SettingMenu.VOICE_LANGUAGE);
            menus.add(SettingMenu.ABOUT);
            menus = DashCamUtils.filterSettingMenus(activity, menus);
        }
    }

    /**
     * Common exit of the SD-format flow: hides the activity's progress dialog and lets the screen
     * turn off again.
     */
    void clearScreenLock() {
        activity.hideProgressDialog();
        activity.getWindow().getDecorView().setKeepScreenOn(false);
    }

    private void addWheelPathMenu() {
        // Support is asked of the application object under the key "wheel-path"; a false answer
        // leaves the list unchanged.
        if (BaseApplication.fromContext(activity).isSupportedPlatform("wheel-path")) {
            menus.add(SettingMenu.WHEELPATH_ENTRANCE);
        }
    }

    /**
     * Confirm action of the wire-open dialog; confirmTimelapse hid the progress dialog before
     * asking, so it is shown again while sendTimelapse runs.
     */
    private void applyTimelapseAfterConfirm(String value, int position) throws Exception {
        activity.showProgressDialog();
        sendTimelapse(value, position);
    }

    /**
     * allowed comes from RecordingCheckPresenter's enabled source. True asks the user to confirm,
     * and only the confirm action sends the change; false shows the not-connected alert and sends
     * nothing, leaving the setting as it was.
     */
    private void confirmTimelapse(String value, int position, Boolean allowed) throws Exception {
        activity.hideProgressDialog();
        if (allowed) {
            DialogHelper.showWireOpenConfirm(activity, null, () -> applyTimelapseAfterConfirm(value, position), activity.getPluginName());
        } else {
            DialogHelper.showTimelapseNotConnectedAlert(activity);
        }
    }

    @Override
    public void onSettingChanged(final String value, final SettingMenu menu) {
        // ADVANCED_SETTING only opens a screen, so it never shows the dialog; the other navigation
        // rows show it here and hide it again inside their case.
        if (menu != SettingMenu.ADVANCED_SETTING) {
            activity.showProgressDialog();
        }
        // Index of the first occurrence of menu in the menus list, or -1 when absent; the success
        // callbacks pass it to notifyItemChanged.
        final int position = menus.indexOf(menu);
        switch (menu) {
            // GSENSOR, AUDIO, SCREEN_POWER_DOWN_TIME, VOLUME, VOICE_CONTROL, VIDEO_QUALITY,
            // WIFI_SETTING, P1N, BOOT_MUSIC, PARK_MONITORING, RECORD_TIME, LOGO_WATER_MARK and WDR
            // each pair one request class with one settings setter; changing how a row is sent
            // means changing its request class while keeping the setter, so the cache still
            // matches what the device accepted.
            case GSENSOR:
                new ParamStatusRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        // response is unboxed here, and the setter runs on the cached settings
                        // object, which must already be loaded by the refresh chain or by
                        // onActivityResult.
                        if (response) {
                            settings.setGSensor(value);
                            adapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).requestParamStatus(value);

                break;
            case AUDIO:
                new CardArgRequest(activity,
                        new ResponseCallback2<Boolean>() {
                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean response) {
                                activity.hideProgressDialog();
                                if (response) {
                                    settings.setApkGetMic(value);
                                    adapter.notifyItemChanged(position);
                                    activity.showSnack(activity
                                            .getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }
                        }).request(value);
                break;
            case SCREEN_POWER_DOWN_TIME:
                new ParamPowerRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        if (response) {
                            settings.setLCDPower(value);
                            adapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).requestParamPower(value);
                break;
            case VOLUME:
                new ParamStateRequest(activity,
                        new ResponseCallback2<Boolean>() {
                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean response) {
                                activity.hideProgressDialog();
                                if (response) {
                                    settings.setApkGetVol(value);
                                    adapter.notifyItemChanged(position);
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }
                        }).requestParamState(value);
                break;
            case VOICE_CONTROL:
                new ArgOkCheckRequest(activity,
                        new ResponseCallback2<Boolean>() {
                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean response) {
                                activity.hideProgressDialog();
                                if (response) {
                                    settings.setApkGetSpeechSens(value);
                                    adapter.notifyItemChanged(position);
                                    activity.showSnack(activity
                                            .getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }
                        }).checkOkCheck(value);
                break;
            case VIDEO_QUALITY:
                new SetRecordQualityRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        if (response) {
                            settings.setApkRecQuality(value);
                            adapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).setOption(value);
                break;
            case WIFI_SETTING:
                new SetRecordOption(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        if (response) {
                            settings.setApkPwrOnWifi(value);
                            adapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            case P1N:
                new CardFlagRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        if (response) {
                            settings.setP1N(value);
                            adapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            case BOOT_MUSIC:
                new SetParkOption(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        if (response) {
                            settings.setBootMusic(value);
                            adapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
                break;
            case SYSTEMTIME:
                new StatusRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_timeStamp_error));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        if (response) {
                            // The device accepted the request, so the cached timestamp is set to
                            // the phone's current time instead of reading the camera again. The
                            // pattern yields six hyphen-separated fields, so split puts year,
                            // month, day, hour, minute and second at indexes 0 to 5. With no
                            // cached timestamp only the row is refreshed.
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
                            String dateString = dateFormat.format(calendar.getTime());
                            String[] datas = dateString.split("-");
                            if (timestamp != null) {
                                timestamp.setYear(datas[0]);
                                timestamp.setMonth(datas[1]);
                                timestamp.setDay(datas[2]);
                                timestamp.setHour(datas[3]);
                                timestamp.setMinute(datas[4]);
                                timestamp.setSecond(datas[5]);
                            }
                            adapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).fetchStatus();
                break;
            case PARK_MONITORING:
                new SetParkMonitoringInteractor(activity,
                        new ResponseCallback2<Boolean>() {
                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean response) {
                                activity.hideProgressDialog();
                                if(response){
                                    settings.setParkMonitoring(value);
                                    adapter.notifyItemChanged(position);
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }
                        }).request(value);
                break;
            case RESET:
                // The screen is kept on for the length of the reset request and released in both
                // callbacks before any message is shown.
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new ExactOkNoArgRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_error));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        if (response) {
                            // One plugin name stays on this screen and shows a confirmation dialog
                            // 2000 ms later; every other plugin closes the activity right after
                            // the success snack.
                            if ("MAIDashCam".equals(activity.getPluginName())) {
                                activity.handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageDialog messageDialog = new MessageDialog(activity);
                                        messageDialog.setDialogTitle(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_success_alert_title));
                                        messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_success_alert));
                                        messageDialog.setSingleButton(activity.getString(R.string.confirm), null);
                                        messageDialog.show();
                                    }
                                }, 2000);
                            } else {
                                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_success));
                                activity.finish();
                                // sendBroadcastSync delivers to the registered local receivers
                                // before returning, so listeners for this exit action run straight
                                // after finish is requested.
                                LocalBroadcastManager.getInstance(activity)
                                        .sendBroadcastSync(
                                                new Intent(
                                                        "action.exit.devcice"));
                            }
                        } else {
                            activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_error));
                        }
                    }
                }).requestExactOkNoArg();
                break;
            // "OFF" skips the device pre-check and is sent at once. Any other value first asks
            // CheckCardvStatusInteractor, and only "YES" lets it through. Any other reply, null
            // included, shows the park-monitor failure dialog and leaves the setting unchanged.
            // The progress dialog stays up through the check until sendParkMonitoring finishes.
            case PARK_MONITORING_ACC:
                if("OFF".equals(value)){
                    sendParkMonitoring(value, position);
                }else{
                    new CheckCardvStatusInteractor(activity, new ResponseCallback2<String>() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(String response) {
                            if ("YES".equals(response)) {
                                sendParkMonitoring(value, position);
                            } else {
                                activity.hideProgressDialog();
                                MessageDialog messageDialog = new MessageDialog(activity);
                                messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_park_monitor_fail));
                                messageDialog.setSingleButton(activity.getString(R.string.know), null);
                                messageDialog.show();
                            }
                        }
                    }).request();
                }

                break;
            // A value equal to DashCamConstants.VersionStateOff is sent straight away. Any other value
            // first runs the recording check, whose subscription is registered with the activity;
            // confirmTimelapse then decides whether to ask the user.
            case TIME_LAPSE:
                if (DashCamConstants.VersionStateOff.equals(value)) {
                    sendTimelapse(value, position);
                } else {
                    activity.addDisposable(new RecordingCheckPresenter(activity).getEnabledSource()
                            .subscribe(allowed -> confirmTimelapse(value, position, allowed), this::showModifyFailure));
                }
                break;
            case ADVANCED_SETTING:
                Intent intent = activity.createDeviceIntent(AdvancedSettingActivity.class);
                // The advanced screen gets the current settings as fastjson JSON plus the Wi-Fi
                // name; its edits come back through onActivityResult under REQUEST_CODE_ACTIVITY.
                intent.putExtra("menu", JSON.toJSONString(settings));
                intent.putExtra("wifi", wifiName);
                activity.startActivityForResult(intent, REQUEST_CODE_ACTIVITY);
                break;
            case RECORD_TIME:
                new ArgStatusProbeRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        if (response) {
                            settings.setLoopingVideo(value);
                            adapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).checkStatusProbe(value);
                break;
            case SD_FORMAT:
                // Swaps the activity's dialog for the presenter's non-cancelable one with the
                // formatting message, and keeps the screen on while the device works.
                activity.hideProgressDialog();
                showProgress(activity.getString(com.mibetro.dashcam.R.string.dc_sd_formating));
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                new RetryStatusRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // The error path releases the screen lock and closes both dialogs before
                        // reporting the format failure.
                        dismissProgress();

                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        clearScreenLock();
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_sd_format_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        dismissProgress();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);
                        if (response) {
                            // A true reply starts the status polling at count 0; success is
                            // reported only when a later poll answers "READY".
                            scheduleFormatCheck(0);
                        } else {
                            clearScreenLock();
                            activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_sd_format_fail));
                        }
                    }
                }).checkStatusWithRetry();
                break;
            case VOICE_LANGUAGE:
                new OkPrefixRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        // The language is applied in two requests: after the device accepts it,
                        // the settings are fetched again. The progress dialog stays up across both
                        // requests and is hidden only by the inner callbacks or by the false
                        // branch below.
                        if (response) {
                            new GetMenuSettings(activity, new ResponseCallback2<MenuSettings>() {
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    activity.hideProgressDialog();
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }

                                @Override
                                public void onResponse(MenuSettings menuSettings) {
                                    activity.hideProgressDialog();
                                    if (menuSettings != null) {
                                        // Language is set from value locally, and only speech
                                        // sensitivity is copied from the fresh reply; the other
                                        // cached fields keep their values even though the full
                                        // reply is uploaded next.
                                        settings.setApkLanguage(value);
                                        settings.setApkGetSpeechSens(menuSettings.getApkGetSpeechSens());
                                        activity.showSnack(activity.getString(R.string.modify_success));
                                        // saveAndRefreshMenus uploads the fetched settings and may
                                        // rebuild menus, so the whole list is redrawn instead of
                                        // one row.
                                        saveAndRefreshMenus(menuSettings);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        activity.showSnack(activity.getString(R.string.modify_fail));
                                    }
                                }
                            }).request();
                        } else {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).requestOkPrefix(value);
                break;
            case LOGO_WATER_MARK:
                new CardSwitchRequest(activity,
                        new ResponseCallback2<Boolean>() {
                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean response) {
                                activity.hideProgressDialog();
                                if (response) {
                                    // This row is added only by the second constructor's list for
                                    // the advanced screen.
                                    settings.setApkTimeStampEn(value);
                                    adapter.notifyItemChanged(position);
                                    activity.showSnack(activity
                                            .getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }
                        }).request(value);
                break;
            case PARK_MONITOR_ENTERTIME:
                // One plugin edits this value on its own screen, opened for result with the
                // settings JSON; every other plugin sends value directly and stores it as the
                // power-off delay.
                if("Mai2800MstarDashCam".equals(activity.getPluginName())){
                    activity.hideProgressDialog();
                    Intent intent1 = activity.createDeviceIntent(MstarParkMonitorEnterTimeActivity.class);
                    intent1.putExtra("menu", JSON.toJSONString(settings));
                    activity.startActivityForResult(intent1, REQUEST_CODE_ACTIVITY);
                }else {
                    new ArgStatusCheckRequest(activity,
                            new ResponseCallback2<Boolean>() {
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    activity.hideProgressDialog();
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }

                                @Override
                                public void onResponse(Boolean response) {
                                    activity.hideProgressDialog();
                                    if (response) {
                                        settings.setPowerOffDelay(value);
                                        adapter.notifyItemChanged(position);
                                        activity.showSnack(activity
                                                .getString(R.string.modify_success));
                                    } else {
                                        activity.showSnack(activity.getString(R.string.modify_fail));
                                    }
                                }
                            }).checkStatusWithArg(value);
                }
                break;
            case VIDEO_SETTING:
                activity.hideProgressDialog();
                // VIDEO_SETTING and ADAS open their screens for result with the settings JSON; the
                // edits return through onActivityResult and replace the cached settings.
                Intent intent1 = activity.createDeviceIntent(MstarVideoSettingActivity.class);
                intent1.putExtra("menu", JSON.toJSONString(settings));
                activity.startActivityForResult(intent1, REQUEST_CODE_ACTIVITY);
                break;
            case WDR:
                new ParamUpdateRequest(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        if (response) {
                            settings.setWDR(value);
                            adapter.notifyItemChanged(position);
                            activity.showSnack(activity.getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).requestParamUpdate(value);
                break;
            case DATEFORMAT:
                new SetDateTimeFormatRequest(activity,
                        new ResponseCallback2<Boolean>() {
                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onResponse(Boolean response) {
                                activity.hideProgressDialog();
                                if (response) {
                                    settings.setDateTimeFormat(value);
                                    // A date format change redraws every row, not only the one at
                                    // position.
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }
                        }).setOption(value);
                break;
            case SPEED_WATERMARK:
                activity.hideProgressDialog();
                // SPEED_WATERMARK and WHEELPATH_ENTRANCE start their screens through the
                // activities' static helpers, passing the device id and settings JSON, instead of
                // an Intent built here.
                MstarSpeedPositionWatermarkActivity.launch(activity, activity.getCurrentDeviceId(),
                    JSON.toJSONString(settings));
                break;
            case ADAS:
                activity.hideProgressDialog();
                Intent intent2 = activity.createDeviceIntent(MstarAdasSettingActivity.class);
                intent2.putExtra("menu", JSON.toJSONString(settings));
                activity.startActivityForResult(intent2, REQUEST_CODE_ACTIVITY);
                break;
            case WHEELPATH_ENTRANCE:
                activity.hideProgressDialog();
                SettingSyncWheelPathActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(settings));
        }
    }

    /**
     * Sends the park-monitoring value; PARK_MONITORING_ACC calls it both for "OFF" and after the
     * device check passes. It hides the dialog on every outcome and writes settings only on a true
     * reply.
     */
    public void sendParkMonitoring(String value, int position) {
        new SetParkMonitoringInteractor(activity,
                new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        if (response) {
                            settings.setParkMonitoring(value);
                            adapter.notifyItemChanged(position);
                            activity.showSnack(activity
                                    .getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
    }

    /**
     * Sends the time-lapse value, either directly for the off state or after the user confirms in
     * confirmTimelapse; the dialog is hidden on every outcome.
     */
    public void sendTimelapse(String value, int position) {
        new SetParkOptionAlt(activity,
                new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        if (response) {
                            settings.setTimelapse(value);
                            adapter.notifyItemChanged(position);
                            activity.showSnack(activity
                                    .getString(R.string.modify_success));
                        } else {
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }
                    }
                }).request(value);
    }

    /**
     * 高级设置页面的初始化列表
     */
    public DeviceSettingPresenterImpl(AdvancedSettingActivity activity, SettingsAdapter adapter) {
        // Settings and Wi-Fi name come from the advanced activity at construction, so this
        // presenter holds them without going through the fetch chain.
        this.activity = activity;
        this.settings = activity.getMenuSettings();
        this.wifiName = activity.getWifi();
        this.adapter = adapter;
        adapter.setSettingListener(this);
        // Only one plugin gets rows here; for any other plugin menus stays empty before filtering.
        if ("MAIDashCam1s".equals(activity.getPluginName())) {
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.BOOT_MUSIC);
            menus.add(SettingMenu.VIDEO_QUALITY);
            menus.add(SettingMenu.GSENSOR);
            menus.add(SettingMenu.PARK_MONITORING_ACC);
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME);
            menus.add(SettingMenu.TIME_LAPSE);
            menus.add(SettingMenu.WDR);
            menus.add(SettingMenu.LOGO_WATER_MARK);
            menus.add(SettingMenu.P1N);
            menus.add(SettingMenu.SET_WIFI_PASSPORT);
        }
        // Filtered through the same DashCamUtils call as the main list before it reaches the
        // adapter.
        adapter.setMenus(DashCamUtils.filterSettingMenus(activity, menus));
    }

}
