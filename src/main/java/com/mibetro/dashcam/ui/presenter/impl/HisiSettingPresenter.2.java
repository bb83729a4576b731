package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.interactor.hisicardvapi.SetAdasRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetCollisionDetectionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetEdogRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetLapseRecordRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingActivityRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetParkingThresholdRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetPreRecordRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SettingValueRequest;
import com.mibetro.dashcam.manager.CardVerifyScheduler;
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager;
import com.mibetro.dashcam.manager.DvrStatusManager;
import com.mibetro.dashcam.model.DvrState;
import com.mibetro.dashcam.model.LogFileBean;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.present.AutoSyncController;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZSettingActivity;
import com.mibetro.dashcam.ui.presenter.BaseSettingPresenter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.dashcam.utils.ResolutionFormatter;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.download.DownloadTask;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.mibetro.dashcam.ui.presenter.impl.ResultCallback;
import functions.ActionCallback;

public class HisiSettingPresenter extends BaseSettingPresenter {

    private HisiMenu hisiMenu;
    private HisiDeviceAttr deviceAttr;
    private String wifiPassword;
    private AutoSyncController menuPresenter;
    private String[] micNames;
    private String[] micValues;
    private String[] screenModeNames;
    private String[] screenModeValues;
    private boolean ptzPrompted = false;

    @Override
    public String[] getEntries() {
        // A missing menu, or any encoding other than "hevc", selects the H.264 list.
        if (hisiMenu != null && "hevc".equals(hisiMenu.getVideoencode())) {
            return getHevcResolutionValues();
        } else {
            return getH264ResolutionValues();
        }
    }

    @Override
    public String[] getEntriesFor(boolean is360) {
        String[] vals = getEntries();
        // The names are index-aligned with the values returned by getEntries.
        String[] entries = new String[vals.length];
        for (int i = 0; i < vals.length; i++) {
            entries[i] = formatResolutionName(vals[i], is360, false);
        }
        return entries;
    }

    @Override
    public String[] getValues(SettingMenu menu) {
        return menu.getHisiValues();
    }

    @Override
    public Object getCurrentValue(SettingMenu menu) {
        return DashCamUtils.getMenuValue(menu, hisiMenu, null);
    }

    @Override
    public String[] getValueOptions(SettingMenu menu) {
        // Stays empty when the menu is missing or the setting is not one of the three cameras.
        String[] value = new String[0];
        if (hisiMenu != null) {
            if ("hevc".equals(hisiMenu.getVideoencode())) {
                switch (menu) {
                    case INNER_CAMERA:
                        value = getInnerHevcResolutions();
                        break;
                    case FRONT_CAMERA:
                        value = getFrontHevcFormats();
                        break;
                    case REAR_CAMERA:
                        value = getRearHevcResolutions();
                        break;
                    default:
                        break;
                }
            } else {
                switch (menu) {
                    case INNER_CAMERA:
                        value = getInsideH264Formats();
                        break;
                    case FRONT_CAMERA:
                        value = getFrontH264Formats();
                        break;
                    case REAR_CAMERA:
                        value = getRearH264Resolutions();
                        break;
                    default:
                        break;
                }
            }
        }
        return value;
    }

    @Override
    public String[] getValueOptionNames(SettingMenu menu, boolean is360) {
        String[] vals = getValueOptions(menu);
        String[] names = new String[vals.length];
        for (int i = 0; i < vals.length; i++) {
            names[i] = formatResolutionName(vals[i], is360, false);
        }
        return names;
    }

    private String[] getInnerHevcResolutions() {
        // Empty when the menu or its format support block is absent.
        if (hisiMenu != null && hisiMenu.getVideo_format_support() != null) {
            return hisiMenu.getVideo_format_support().getInside().getHevc();
        }
        return new String[0];
    }

    private String[] getRearH264Resolutions() {
        if (hisiMenu != null && hisiMenu.getVideo_format_support() != null) {
            return hisiMenu.getVideo_format_support().getRear().getH264();
        }
        return new String[0];
    }

    private String[] getRearHevcResolutions() {
        if (hisiMenu != null && hisiMenu.getVideo_format_support() != null) {
            return hisiMenu.getVideo_format_support().getRear().getHevc();
        }
        return new String[0];
    }

    /**
     * Package-level static entry points that set or invoke private members of a given presenter.
     */
    static void setHisiMenu(HisiSettingPresenter presenter, HisiMenu menu) {
        presenter.hisiMenu = menu;
    }

    static void setWifiPassword(HisiSettingPresenter presenter, String password) {
        presenter.wifiPassword = password;
    }

    static void accessResetGpsSetting(HisiSettingPresenter presenter) {
        presenter.resetGpsSetting();
    }

    static void accessDownloadDeviceLog(HisiSettingPresenter presenter, LogFileBean bean) {
        presenter.downloadDeviceLog(bean);
    }

    static void accessLoadAdasAttr(HisiSettingPresenter presenter) {
        presenter.loadAdasAttr();
    }

    static void accessLoadEdogAttr(HisiSettingPresenter presenter) {
        presenter.loadEdogAttr();
    }

    /**
     * The menu and device attributes arrive as JSON extras. An empty extra keeps the previous
     * object. The string arrays are loaded only when an intent is present.
     */
    private void initData(Intent intent) {
        if (intent != null) {
            String menuJson = intent.getStringExtra("menu");
            String deviceAttrJson = intent.getStringExtra("deviceAttr");
            wifiPassword = intent.getStringExtra("wifi_pwd");
            if (!TextUtils.isEmpty(menuJson)) {
                hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
            }
            if (!TextUtils.isEmpty(deviceAttrJson)) {
                deviceAttr = JSON.parseObject(deviceAttrJson, HisiDeviceAttr.class);
            }
            micNames = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.mic_names_record);
            micValues = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.hisi_apk_mic_values);
            screenModeNames = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.screen_standby_mode2_names);
            screenModeValues = activity.getResources().getStringArray(com.mibetro.dashcam.R.array.screen_standby_mode2_values);
        }
        // The auto-sync controller is built even with no intent, possibly with a null menu.
        menuPresenter = new AutoSyncController(activity, hisiMenu, this::onAutoSyncChanged, this::toggleAutoSync, this::showModifyFailed);
        // The observer is bound to the activity's lifecycle, so capability updates stop when it is
        // destroyed.
        LiveDataBus.getInstance().with("dvr_status", DvrState.class).observe(activity, state -> updateCameraCapabilities(state));
    }

    /**
     * Does nothing when ADAS has no current value. When ADAS is at its first option, the user is
     * asked first, and only the Setting button passes TRUE. Any other option passes FALSE at once.
     * Cancel calls nothing.
     */
    private void showAdasConfirmDialog(Consumer<Boolean> onConfirm, String featureName) {
        SettingMenu menu = SettingMenu.ADAS;
        if (getCurrentValue(menu) != null) {
            if (isFirstValue(menu)) {
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setDialogTitle(activity.getString(com.mibetro.dashcam.R.string.dc_please_note));
                messageDialog.setMessage(String.format(activity.getString(com.mibetro.dashcam.R.string.dc_ptz_note_adas_open), featureName));
                messageDialog.setLeftButton(activity.getString(R.string.cancel), null);

                messageDialog.setRightButton(activity.getString(R.string.setting), v -> onAdasSettingClick(onConfirm, v));
                messageDialog.show();
            } else {
                onConfirm.accept(Boolean.FALSE);
            }
        }
    }

    /**
     * The clicked view is ignored; this always reports TRUE.
     */
    private static void onAdasSettingClick(Consumer consumer, View view) {
        consumer.accept(Boolean.TRUE);
    }

    /**
     * TRUE opens the redesigned setting screen with data type 114. FALSE sends command "0" unless
     * ptzPrompted is set, then opens the PTZ screen with the current menu serialized as JSON.
     */
    private void onPtzAdasChecked(Boolean on) {
        if (on) {
            activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, 114), 1);
        } else {
            if (!ptzPrompted)
                sendDeviceCommand(0 + "");
            PTZSettingActivity.start(activity, activity.getDeviceId(), JSON.toJSONString(hisiMenu), 0);
        }
    }

    private void startWdrSetting(int dataType) throws Exception {
        // The WDR screen opens only when the device reports a wdr_enable value.
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
            activity.startActivityForResult(createIntent(CommonRedesignSettingActivity.class, dataType), 1);
        }
    }

    /**
     * The status code is ignored; only a false result runs the action.
     */
    private static void runIfCheckFailed(ActionCallback action, Boolean ok, Integer code) throws Exception {
        if (!ok) {
            action.run();
        }
    }

    private void runIfNotConnected(ActionCallback action) throws Exception {
        // The action runs only when the heartbeat status query reports failure.
        ConnectionHeartbeatManager.getInstance(activity).queryStatus((ok, code) -> runIfCheckFailed(action, ok, code));
    }

    /**
     * The dialog is dismissed before the download starts.
     */
    private void onDownloadClick(DownloadTask task, String url, View view) {
        dismissDialog();
        task.start(url);
    }

    /**
     * Exceptions thrown by the action are printed and not rethrown.
     */
    private static void runIfFalse(ActionCallback action, Boolean result) {
        if (!result) {
            try {
                action.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void runIfDeviceAttrNotLoaded(ActionCallback action) throws Exception {
        // The action runs only when the device attributes report as not loaded.
        loadDeviceAttrThen(loaded -> runIfFalse(action, loaded));
    }

    /**
     * The progress dialog is hidden before either branch. TRUE opens the agreement with argument
     * 2; FALSE shows the 4G dialog.
     */
    private void onCloudDogChecked(Boolean on) throws Exception {
        activity.hideProgressDialog();
        if (on) {
            openCloudDogAgreement(2);
        } else {
            showCloudDogFourGDialog();
        }
    }

    private void onCloudDogError(Throwable e) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * The threshold request is sent only when connected. Otherwise the progress dialog is closed
     * and the failure dialog shown.
     */
    private void onParkingThresholdChecked(String value, SettingMenu menu, Boolean connected) throws Exception {
        if (connected) {
            setParkingThreshold(value, menu);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showFailureDialog(activity);
        }
    }

    private void onParkingThresholdError(Throwable e) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    private void onAutoShutdownConfirm(String value, SettingMenu menu, View view) {
        activity.showProgressDialog();
        setAutoShutdown(value, menu);
    }

    /**
     * The generic value request is sent only when connected, with the value and menu passed to its
     * callback.
     */
    private void onSettingValueChecked(String value, SettingMenu menu, Boolean connected) throws Exception {
        if (connected) {
            new SettingValueRequest(activity, new SettingValueCallback(this, value, menu)).send(value);
        } else {
            activity.hideProgressDialog();
            DialogHelper.showFailureDialog(activity);
        }
    }

    private void onSettingValueError(Throwable e) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    /**
     * This setter shows the progress dialog itself; the other setters here do not.
     */
    private void setParkingActivityEnable(String newValue, SettingMenu menu) {
        activity.showProgressDialog();
        new SetParkingActivityRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                showModifyFailed();
            }

            @Override
            public void onResponse(Boolean response) {
                activity.hideProgressDialog();
                if (response) {
                    // The local menu changes only after the device confirms, so a rejected change
                    // leaves the old value shown.
                    getHisiMenu(HisiSettingPresenter.this).setParking_activity_enable(newValue);

                    adapter.refreshItem(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).send(newValue);
    }

    private void setCollisionDetectionEnable(String newValue, SettingMenu menu) {
        new SetCollisionDetectionRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                activity.hideProgressDialog();

                // Unlike the parking handlers, the local value is stored whatever Boolean the
                // device returns. All rows are rebound, not just this item.
                getHisiMenu(HisiSettingPresenter.this).setCollision_detection_enable(newValue);

                adapter.notifyDataSetChanged();
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).send(newValue);
    }

    private void setPreRecordEnable(String newValue, SettingMenu menu) {
        new SetPreRecordRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                activity.hideProgressDialog();

                // Stores the new value without checking the response flag.
                getHisiMenu(HisiSettingPresenter.this).setPre_record_enable(newValue);

                adapter.refreshItem(menu);
                activity.showSnack(activity.getString(R.string.modify_success));
            }
        }).send(newValue);
    }

    private void setEdogOn(String newValue, SettingMenu menu) {
        new SetEdogRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                // For data type 6 the edog attributes are reloaded instead of patching the local
                // menu. The progress dialog is not hidden on this path.
                if (getDataType() == 6) {
                    accessLoadEdogAttr(HisiSettingPresenter.this);
                } else {
                    activity.hideProgressDialog();
                    getHisiMenu(HisiSettingPresenter.this).setEdog_on(newValue);

                    adapter.refreshItem(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));

                    // The value "0" also triggers a GPS setting reset, after the local menu is
                    // already updated.
                    if ("0".equals(newValue)) {
                        accessResetGpsSetting(HisiSettingPresenter.this);
                    }

                    // Data type 113 also refreshes the cloud dog section when the host is a
                    // CommonRedesignSettingActivity.
                    if (getDataType() == 113) {
                        if (activity instanceof CommonRedesignSettingActivity) {
                            ((CommonRedesignSettingActivity) activity).refreshCloudDogSetting();
                        }
                    }
                }
            }
        }).send(newValue);
    }

    private void setAdasOn(String newValue, SettingMenu menu) {
        new SetAdasRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                // For data type 4 the ADAS attributes are reloaded instead of patching the local
                // menu. The progress dialog is not hidden on this path.
                if (getDataType() == 4) {
                    accessLoadAdasAttr(HisiSettingPresenter.this);
                } else {
                    activity.hideProgressDialog();
                    getHisiMenu(HisiSettingPresenter.this).setAdas_on(newValue);

                    adapter.refreshItem(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));

                    // 114 is the same data type onPtzAdasChecked opens, so that screen refreshes
                    // its ADAS section after the change.
                    if (getDataType() == 114) {
                        if (activity instanceof CommonRedesignSettingActivity) {
                            ((CommonRedesignSettingActivity) activity).refreshAdasSetting();
                        }
                    }
                }
            }
        }).send(newValue);
    }

    private void setLapseRecordOn(String newValue, SettingMenu menu) {
        new SetLapseRecordRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));

                // Menus are reloaded on both error and response, so the list is rebuilt whatever
                // the device answered.
                reloadMenus(menuData);
            }

            @Override
            public void onResponse(Boolean response) {
                activity.hideProgressDialog();

                if (response) {
                    getHisiMenu(HisiSettingPresenter.this).setLapserec_on(newValue);

                    adapter.refreshItem(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                reloadMenus(menuData);
            }
        }).send(newValue);
    }

    private void setParkingThreshold(String newValue, SettingMenu menu) {
        new SetParkingThresholdRequest(activity, new ResultCallback<Boolean>() {
            @Override
            public void onError(int code, String msg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                activity.hideProgressDialog();
                // The threshold is stored locally only on a true response.
                if (response) {
                    getHisiMenu(HisiSettingPresenter.this).setParking_threshold(newValue);

                    adapter.refreshItem(menu);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        }).send(newValue);
    }

    /**
     * PARK_RECORD_MODE options are filtered by two facts: whether the inner camera is open and
     * whether the device state supports a rear camera. The list must hold at least three entries.
     * For example, inner camera closed with rear support gives {values[0], values[2]}. The four
     * branches cover every combination, so only other menus reach the super call.
     */
    @Override
    public String[] getDisabledValues(SettingMenu menu) {
        String[] values = getValues(menu);
        DvrState state = DvrStatusManager.getInstance(activity, activity.getPluginName()).getState();
        if (menu == SettingMenu.PARK_RECORD_MODE) {
            if (hisiMenu.innerCamIsOpen() && state.supportBack())
                return values;
            if (hisiMenu.innerCamIsOpen() && !state.supportBack())
                return new String[]{values[0], values[1]};
            if (!hisiMenu.innerCamIsOpen() && state.supportBack())
                return new String[]{values[0], values[2]};
            if (!hisiMenu.innerCamIsOpen() && !state.supportBack())
                return new String[]{values[0]};
        } else if (menu == SettingMenu.LAPSE_RECORD_MODE) {
            // LAPSE_RECORD_MODE needs at least two values. Only the first is kept when there is no
            // rear support.
            if (state.supportBack())
                return new String[]{values[0], values[1]};
            return new String[]{values[0]};
        }

        return super.getDisabledValues(menu);
    }

    /**
     * Applies the same inner-camera and rear-support rules as getDisabledValues, but over the list
     * form of the values. Both hisiMenu and the DVR state must be non-null here.
     */
    @Override
    public String[] getHiddenValues(SettingMenu menu) {
        List values = getValuesList(menu);
        DvrState state = DvrStatusManager.getInstance(activity, activity.getPluginName()).getState();
        if (menu == SettingMenu.PARK_RECORD_MODE) {
            if (hisiMenu.innerCamIsOpen() && state.supportBack())
                return (String[]) values.toArray(new String[0]);
            if (hisiMenu.innerCamIsOpen() && !state.supportBack())
                return new String[]{(String) values.get(0), (String) values.get(1)};
            if (!hisiMenu.innerCamIsOpen() && state.supportBack())
                return new String[]{(String) values.get(0), (String) values.get(2)};
            if (!hisiMenu.innerCamIsOpen() && !state.supportBack())
                return new String[]{(String) values.get(0)};
        } else if (menu == SettingMenu.LAPSE_RECORD_MODE) {
            if (state.supportBack())
                return new String[]{(String) values.get(0), (String) values.get(1)};
            return new String[]{(String) values.get(0)};
        }
        return super.getHiddenValues(menu);
    }

    /**
     * The parking durations reported by the device, or an empty array.
     */
    @Override
    public String[] getOptionTitles() {
        if (hisiMenu != null && hisiMenu.getParking_duration() != null) {
            return hisiMenu.getParking_duration();
        }
        return new String[0];
    }

    /**
     * devts must be 14 digits, year through second. Locale.ENGLISH keeps parsing and formatting
     * independent of the device locale. An unparseable or missing value gives an empty hint.
     */
    @Override
    public String getHint() {
        if (deviceAttr != null) {
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).parse(deviceAttr.getDevts());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                return new SimpleDateFormat(activity.getString(com.mibetro.dashcam.R.string.dc_system_time_format), Locale.ENGLISH).format(date.getTime());
            }
        }
        return "";
    }

    /**
     * screenModeNames and screenModeValues are parallel arrays; the current mode picks the name at
     * its position in the values. The arrays exist only if initData received an intent.
     */
    @Override
    public String getSummary() {
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getScreen_protection_mode()))
            return screenModeNames[indexOfString(hisiMenu.getScreen_protection_mode(), screenModeValues)];
        return "";
    }

    /**
     * micNames and micValues are parallel arrays indexed by the position of the audioin_mute
     * value.
     */
    @Override
    public String getTitle() {
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAudioin_mute()))
            return micNames[indexOfString(hisiMenu.getAudioin_mute(), micValues)];
        return "";
    }

    /**
     * When the phone is not on the device's Wi-Fi, verification and heartbeat are stopped, the
     * process is unbound, and nothing else happens. Otherwise they are only cancelled and paused,
     * and the rebind runs 300 ms later.
     */
    public void checkWifiAndSync() {
        // A missing device is matched against an empty SSID.
        if (!NetworkUtils.isConnectedToWifi(activity, activity.getDeviceTypeName(), activity.getDevice() != null ? activity.getDevice().getSsid() : "")) {
            CardVerifyScheduler.getInstance(activity).reset();
            ConnectionHeartbeatManager.getInstance(activity).stop();
            NetworkUtils.unbindProcessFromWifi(activity);
            return;
        }

        CardVerifyScheduler.getInstance(activity).cancelCheck();
        ConnectionHeartbeatManager.getInstance(activity).pause();
        // 释放wifi绑定
        handler.postDelayed(() -> resetWifiConnection(), 300L);
    }

    /**
     * The process is unbound first, then the binding is refreshed through the application context.
     */
    private void resetWifiConnection() {
        NetworkUtils.unbindProcessFromWifi(activity);
        DashCamUtils.refreshWifiBinding(activity.getApplicationContext());
    }

    /**
     * Flips the stored switch state of the path model after a successful auto-sync change.
     */
    public void onAutoSyncChanged() {
        activity.hideProgressDialog();
        adapter.refreshItem(SettingMenu.AUTO_SYNC_WHEELPATH);
        menuPresenter.getPathModel().setSwitchOpen(!menuPresenter.getPathModel().isSwitchOpen());
        activity.showSnack(activity.getString(R.string.modify_success));
    }

    /**
     * Maps a raw resolution value to its display name. The value's position in the HEVC or H.264
     * value list indexes a name array chosen by plugin. Each name array must therefore be parallel
     * to its value list. A plugin name not listed here falls through to ResolutionFormatter, which
     * casts res to String.
     */
    @Override
    public String formatResolutionName(Object res, boolean is360, boolean isLapseRecord) {
        // A null value yields an empty name rather than a lookup.
        if (res == null)
            return "";

        if (hisiMenu != null && "hevc".equals(hisiMenu.getVideoencode())) {
            int index = indexOfValue(getHevcResolutionValues(), res);
            if ("MAIHisiDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_resolution_names)[index];
            } else if ("MAIHisiMirrorDashCam".equals(activity.getPluginName()) ||
                    "MAIHisiDashCam2".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_006_resolution_names)[index];
            } else if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr0011_resolution_names)[index];
            } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_265_dr0016_resolution_names)[index];
            }
        } else {
            int index = indexOfValue(getH264ResolutionValues(), res);
            if ("MAIHisiDashCam".equals(activity.getPluginName()) ||
                    "MAIHisiMirrorDashCam".equals(activity.getPluginName()) ||
                    "MAIHisiDashCam2".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_264_resolution_names)[index];
            } else if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_264_dr0011_resolution_names)[index];
            } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
                return activity.getResources().getStringArray(com.mibetro.dashcam.R.array.video_264_dr0016_resolution_names)[index];
            }
        }
        return ResolutionFormatter.format((String) res, is360, isLapseRecord);
    }
}
