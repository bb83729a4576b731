/*
 * Builds the settings list for the connected dash camera and handles taps on it. Which rows appear
 * depends on the activity's plugin name, channel and module, and each tap either sends one device
 * command or opens a separate settings screen. Loading runs as a fixed chain: onPrepare retries
 * the attribute fetch, a successful fetch calls fetchWifiInfo, and that always ends in fetchMenu,
 * which rebuilds the rows and hands menu, attributes and Wi-Fi key to the adapter. Handlers share
 * the menu, deviceAttr and wifiKey fields, and a confirmed command writes its new value into menu
 * and refreshes the row found by its index in menus.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.constants.AppConstants;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiMenu;
import com.mibetro.dashcam.interactor.hisicardvapi.GetHisiWifiInfo;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiActionTriggerA;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardOptionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardStateRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiCardValueRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterA;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterD;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterE;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterF;
import com.mibetro.dashcam.interactor.hisicardvapi.HisiOptionSetterO;
import com.mibetro.dashcam.interactor.hisicardvapi.SetGpsFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetRetryingFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetMicFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetVoiceFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetFlagWithValue;
import com.mibetro.dashcam.interactor.hisicardvapi.SetNightFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.QueryBackSensor;
import com.mibetro.dashcam.interactor.hisicardvapi.SetAutoFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.SetPowerFlag;
import com.mibetro.dashcam.interactor.hisicardvapi.EventFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.StringSettingRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.DeviceAttrRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetPairRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.LogFileRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetWifiRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.StopRecordingRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetMotionRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandTwo;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandFour;
import com.mibetro.dashcam.interactor.hisicardvapi.SetBooleanCommandFive;
import com.mibetro.dashcam.interactor.hisicardvapi.RetryingFlagRequest;
import com.mibetro.dashcam.interactor.hisicardvapi.SetStringFlagRequestB;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestD;
import com.mibetro.dashcam.interactor.hisicardvapi.StringFlagRequestL;
import com.mibetro.dashcam.interactor.hisicardvapi.ParkingWireStatusRequest;
import com.mibetro.dashcam.model.HelperModel;
import com.mibetro.dashcam.model.LogFileBean;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.model.hisi.HisiWifiInfo;
import com.mibetro.dashcam.ui.activity.AdvancedSettingActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.DeviceSettingActivity;
import com.mibetro.dashcam.ui.activity.ElectronicDogSettingActivity;
import com.mibetro.dashcam.ui.activity.ParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.TimeZoneActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.AdasSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.ParkMonitorSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.SpeedPositionWatermarkActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.VideoSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PTZSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.GsensorActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ParkActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ScreenStandbyModeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetCarBatteryProAct;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetImageStyleAct;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingAdasActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingCloudElectronicDogActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingEventDetectionActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingGsensorActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingHDRActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingMonitorLightActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingP1nActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingParkMonitorThresholdActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingRecordActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingSpeedPositionWatermarkActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingSyncWheelPathActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingSystemTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingTimeLapseActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingVideoCodeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingVoiceControlActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingWifiActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.TurnOnOffAlertActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.VolumeActivity;
import com.mibetro.dashcam.ui.adapter.SettingAdapter;
import com.mibetro.dashcam.ui.presenter.SettingPresenterBase;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DialogHelper;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadTask;
import com.mibetro.midrive.download.file.FileNameGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import callback.ResponseCallback2;

public class DeviceSettingPresenter2 implements SettingPresenterBase, SettingAdapter.OnSettingClickListener {

    /**
     * Request code for the older settings screens that are started with startActivityForResult.
     * onActivityResult ignores any other code, so a new screen whose result should update menu
     * here must be started with this value.
     */
    private static final int REQUEST_CODE = 0x01;
    /**
     * Held as BaseDeviceActivity so both constructors can share every handler. It supplies the
     * channel, module and plugin name that pick rows, plus the progress dialog, snack bar, handler
     * and intent helpers used by the callbacks.
     */
    private BaseDeviceActivity activity;

    private SettingAdapter adapter;

    /**
     * Device menu values, null until fetchMenu succeeds unless the AdvancedSettingActivity
     * constructor copied one in. Command callbacks write accepted values into it, screen-opening
     * rows pass it on as a JSON snapshot, and onActivityResult may replace it whole.
     */
    private HisiMenu menu;
    /**
     * Wi-Fi key from fetchWifiInfo, forwarded to the adapter and to the advanced-settings screen.
     * onRefresh treats an empty value as a sign that the Wi-Fi step still has to run.
     */
    private String wifiKey;
    /**
     * Device attributes from fetchDeviceAttr or fetchDeviceAttrOnly. onRefresh restarts the whole
     * load chain while this is null, and fetchMenu passes it, possibly still null, to
     * uploadEnabledSettings and the adapter.
     */
    private HisiDeviceAttr deviceAttr;

    /**
     * Unfiltered row list. onSettingSelected turns a tapped row type into a position with indexOf,
     * which gives the first matching entry or -1, and the callbacks pass that position to
     * notifyItemChanged.
     */
    private List<SettingMenu> menus = new ArrayList<>();
    /**
     * This presenter's own blocking dialog for SD formatting and log download, separate from the
     * activity's progress dialog. showLoading and dismissLoading keep at most one instance and
     * reset the field to null.
     */
    ProgressDialog loadingDialog;

    /**
     * Registers as the adapter's click listener, then installs rows chosen only from plugin name,
     * channel and module, because no menu has been fetched yet. onPrepare starts the loading that
     * later gives the rows their values.
     */
    public DeviceSettingPresenter2(DeviceSettingActivity activity, SettingAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        adapter.setListener(this);
        adapter.setSettingMenus(buildSettingMenus());
    }


    /**
     * Appends the offline wheel-path row only when the application reports the "wheel-path"
     * platform as supported and the connected camera also supports it. Because it appends at the
     * current end of menus, callers invoke it exactly where the row should sit, such as just
     * before SD_FORMAT or GET_LOG.
     */
    private void addWheelPathMenu() {
        if (BaseApplication.fromContext(activity).isSupportedPlatform("wheel-path")) {
            if (activity.getDashCam().supportOfflineWheelPath()) {
                menus.add(SettingMenu.WHEELPATH_ENTRANCE);
            }
        }
    }

    /**
     * True for two channel values only, and buildSettingMenus uses it to add TIME_LAPSE and
     * ELECTRONIC_DOG. The long literals box to Long, so equals compares values; an int literal
     * would box to Integer and never match.
     */
    private boolean isDeviceType16001() {
        final Long channel = activity.getChannel();
        return channel.equals(16001001L) || channel.equals(16001002L);
    }

    /**
     * 有语音控制的设备
     */
    private boolean isVoiceSupportedDevice() {
        // Checked twice in the first plugin branch of buildSettingMenus, where a match adds both
        // VOICE_CONTROL and ELECTRONIC_DOG. The other branches use their own channel or name
        // tests.
        final Long channel = activity.getChannel();
        return channel.equals(35001001L) || channel.equals(35001002L);
    }

    /**
     * Module is an Integer, so the int literals box to Integer and compare by value, while the
     * channel test uses a long literal. Either a listed module or the one channel is enough. In
     * buildSettingMenus a match adds P1N, DATEFORMAT and VOICE_LANGUAGE and leaves out
     * VOICE_CONTROL.
     */
    private boolean isP1nDevice() {
        final Long channel = activity.getChannel();
        Integer addonModule = activity.getModule();
        return addonModule.equals(38002) || addonModule.equals(38004)
                || channel.equals(38001003L);
    }

    /**
     * Exact name match, so the Intl-suffixed plugin name returns false. The shared branch in
     * buildSettingMenus negates this to give the Intl build LOGO_WATER_MARK, P1N_ROUTE,
     * TURN_ON_OFF_ALERT, DATEFORMAT, SPEEDUNIT and VOICE_LANGUAGE. A match gets
     * IMAGE_FORMATION_STYLE_ROUTE and ELECTRONIC_DOG instead.
     */
    private boolean isMai1500Model(){
        return "Mai1500HisiDashCam".equals(activity.getPluginName());
    }

    /**
     * Same exact-match rule as isMai1500Model. In its shared branch a false result adds
     * LOGO_WATER_MARK, P1N_ROUTE, VOICE_LANGUAGE, DATEFORMAT and SPEEDUNIT, and a true result adds
     * ELECTRONIC_DOG.
     */
    private boolean isMai2200Model(){
        return "Mai2200HisiDashCam".equals(activity.getPluginName());
    }

    /**
     * Four channel values. In the branch shared by two plugin names, a match adds DATEFORMAT and
     * VOICE_LANGUAGE right after SYSTEMTIME.
     */
    private boolean isDateFormatDevice() {
        final Long channel = activity.getChannel();
        return channel.equals(40001003L) || channel.equals(40001004L) ||
                channel.equals(49001003L) || channel.equals(49001004L);
    }

    /**
     * 是否支持行车码表功能
     */
    private boolean isSpeedWatermarkDevice() {
        // Four channel values. In the same branch as isDateFormatDevice, a match adds
        // SPEED_WATERMARK and VOICE_CONTROL in the middle block, and TIME_LAPSE, ADAS and
        // ELECTRONIC_DOG after PARK_MONITOR_THRESHOLD.
        final Long channel = activity.getChannel();
        return channel.equals(40001001L) || channel.equals(40001002L) ||
                channel.equals(49001001L) || channel.equals(49001002L);
    }

    /**
     * Exact match for the Intl-suffixed name. The shared branch accepts either this or
     * isMai2500Model, then asks each one separately to choose rows.
     */
    private boolean isMai2500IntlModel() {
        return "Mai2500HisiDashCamIntl".equals(activity.getPluginName());
    }

    /**
     * Exact match for the plain name. True adds the SPEED_WATERMARK toggle, VOICE_CONTROL and
     * ELECTRONIC_DOG, whereas the Intl name gets DATEFORMAT, SPEED_WATERMARK_ROUTE and
     * LOGO_WATER_MARK.
     */
    private boolean isMai2500Model() {
        return "Mai2500HisiDashCam".equals(activity.getPluginName());
    }

    /**
     * Rebuilds menus from scratch: a leading BG_LINE, then the rows of the first branch whose
     * plugin name matches, in display order. An unknown plugin name leaves just that BG_LINE. The
     * list then goes through DashCamUtils.filterSettingMenus and the filtered result is returned,
     * while menus itself keeps every added entry for the position lookups in onSettingSelected.
     */
    private List<SettingMenu> buildSettingMenus() {
        // Needed because fetchMenu calls this again after each menu load. Without the clear, every
        // reload would append a second copy of the rows, and indexOf would keep pointing at the
        // first copy.
        menus.clear();
        menus.add(SettingMenu.BG_LINE);
        // Plain row types such as GSENSOR and VOLUME send their value straight to the camera in
        // onSettingSelected, while _ROUTE types open another screen. This branch mixes both, for
        // example SPEED_WATERMARK_ROUTE next to the direct rows.
        if ("MAI4KHisiDashCam".equals(activity.getPluginName())) {
            menus.add(SettingMenu.WIFI_SETTING); // wifi设置
            menus.add(SettingMenu.AUDIO); // 录音
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME); // 自动关屏时间
            menus.add(SettingMenu.SYSTEMTIME); // 系统时间
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.GSENSOR); // g-sensor设置
            menus.add(SettingMenu.VOLUME); // 音量
            menus.add(SettingMenu.VIDEO_SETTING); // 视频设置
            menus.add(SettingMenu.RECORD_TIME);
            menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            menus.add(SettingMenu.LOGO_WATER_MARK);
            menus.add(SettingMenu.SET_WIFI_PASSPORT); // wifi密码
            if(isVoiceSupportedDevice()){
                menus.add(SettingMenu.VOICE_CONTROL); // 语音控制
            }
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE); // 停车监控进入时间
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD); // 停车碰撞阈值
            menus.add(SettingMenu.ADAS); // adas
            if(isVoiceSupportedDevice()){
                menus.add(SettingMenu.ELECTRONIC_DOG); // 电子狗
            }
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.RESET); // 重置
            menus.add(SettingMenu.ABOUT); // 关于
        } else if ("Mai16HisDashCam".equals(activity.getPluginName())) {
            menus.add(SettingMenu.WIFI_SETTING); // wifi设置
            menus.add(SettingMenu.AUDIO); // 录音
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME); // 自动关屏时间
            menus.add(SettingMenu.SYSTEMTIME); // 系统时间
            // Inline channel test with its own two values, separate from isVoiceSupportedDevice.
            // Only these channels get VOICE_CONTROL in this branch.
            if (activity.getChannel().equals(37001001L) || activity.getChannel().equals(37001002L)) {
                menus.add(SettingMenu.VOICE_CONTROL); // 语音控制
            }
            menus.add(SettingMenu.VOICE_LANGUAGE); // 多语言
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.GSENSOR); // g-sensor设置
            menus.add(SettingMenu.VOLUME); // 音量
            menus.add(SettingMenu.VIDEO_SETTING); // 视频设置
            menus.add(SettingMenu.RECORD_TIME); // 循环录像
            menus.add(SettingMenu.SPEED_WATERMARK_ROUTE); // 行车码表
            menus.add(SettingMenu.SET_WIFI_PASSPORT); // wifi密码
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE); // 停车监控进入时间
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD); // 停车碰撞阈值
            menus.add(SettingMenu.TIME_LAPSE);// 延时录影
            menus.add(SettingMenu.ADAS); // adas
            menus.add(SettingMenu.ELECTRONIC_DOG); // 电子狗
            menus.add(SettingMenu.BG_LINE);
            // Placed after the last separator and before SD_FORMAT, so when it is supported the
            // wheel-path row opens the final block.
            addWheelPathMenu();
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.RESET); // 重置
            menus.add(SettingMenu.ABOUT); // 关于
        } else if (isMai2500IntlModel() || isMai2500Model()) {
            menus.add(SettingMenu.WIFI_SETTING);
            menus.add(SettingMenu.AUDIO); // 录音
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME); // 自动关屏时间
            menus.add(SettingMenu.SYSTEMTIME); // 系统时间
            if (isMai2500IntlModel()) {
                menus.add(SettingMenu.DATEFORMAT);
            }
            menus.add(SettingMenu.VOICE_LANGUAGE); // 多语言
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.GSENSOR); // g-sensor设置
            menus.add(SettingMenu.VOLUME); // 音量
            menus.add(SettingMenu.VIDEO_SETTING); // 视频设置
            menus.add(SettingMenu.RECORD_TIME); // 循环录像
            if (isMai2500IntlModel()) {
                menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            } else {
                menus.add(SettingMenu.SPEED_WATERMARK); // 行车码表
            }
            menus.add(SettingMenu.SET_WIFI_PASSPORT); // wifi密码
            if (isMai2500Model()) {
                menus.add(SettingMenu.VOICE_CONTROL);
            }
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE); // 停车监控进入时间
            if (isMai2500IntlModel()) {
                menus.add(SettingMenu.LOGO_WATER_MARK);
            }
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD); // 停车碰撞阈值
            menus.add(SettingMenu.TIME_LAPSE); // 延时录影
            menus.add(SettingMenu.ADAS); // adas
            if (isMai2500Model()) {
                menus.add(SettingMenu.ELECTRONIC_DOG);
            }
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.GET_LOG); // 日志
            addWheelPathMenu();
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.RESET); // 重置
            menus.add(SettingMenu.ABOUT); // 关于
        } else if ("MAIStreamMediaDashCam".equals(activity.getPluginName())) {
            menus.add(SettingMenu.GROUP_VIDEO);//--说明：视频相关
            menus.add(SettingMenu.GSENSOR); // g-sensor设置
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD); // 停车碰撞阈值
            menus.add(SettingMenu.TIME_LAPSE); // 延时录影
            menus.add(SettingMenu.RECORD_TIME); // 循环录像
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.GROUP_SYSTEM);//--说明：系统相关
            menus.add(SettingMenu.WIFI_SETTING); // wifi设置
            menus.add(SettingMenu.AUDIO); // 录音
            menus.add(SettingMenu.SCREEN_SAVER);//  屏幕保护
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME);// 自动关屏时间
            if (activity.getChannel().equals(30001001L) || activity.getChannel().equals(30001002L)) {
                menus.add(SettingMenu.VOICE_CONTROL);// 语音控制
            }
            menus.add(SettingMenu.VOLUME); // 音量
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME);// 停车监控进入设置
            menus.add(SettingMenu.SYSTEMTIME); // 系统时间
            menus.add(SettingMenu.SET_WIFI_PASSPORT); // wifi密码
            menus.add(SettingMenu.VOICE_LANGUAGE); // 多语言
            menus.add(SettingMenu.P1N);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.RESET); // 重置
            menus.add(SettingMenu.ABOUT); // 关于
        } else if ("MAIHisiDashCam2".equals(activity.getPluginName())) {
            menus.add(SettingMenu.AUDIO); // 录音
            menus.add(SettingMenu.VOLUME); // 音量
            menus.add(SettingMenu.RECORD_TIME); // 循环录像
            menus.add(SettingMenu.SYSTEMTIME); // 系统时间
            menus.add(SettingMenu.ADVANCED_SETTING); // 高级设置
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.VOICE_LANGUAGE);
            menus.add(SettingMenu.RESET); // 重置
            menus.add(SettingMenu.ABOUT); // 关于
        } else if ("Mai2400HisiDashCam".equals(activity.getPluginName()) || "Mai2401HisiDashCam".equals(activity.getPluginName())) {
            menus.add(SettingMenu.WIFI_SETTING); // wifi设置
            menus.add(SettingMenu.AUDIO); // 录音
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME); // 自动关屏时间
            menus.add(SettingMenu.SYSTEMTIME); // 系统时间
            if (isDateFormatDevice()) {
                menus.add(SettingMenu.DATEFORMAT);
                menus.add(SettingMenu.VOICE_LANGUAGE); // 多语言
            }
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.GSENSOR); // g-sensor设置
            menus.add(SettingMenu.VOLUME); // 音量
            menus.add(SettingMenu.VIDEO_SETTING); // 视频设置
            menus.add(SettingMenu.RECORD_TIME); // 循环录像
            menus.add(SettingMenu.SET_WIFI_PASSPORT); // wifi密码
            if (isSpeedWatermarkDevice()) {
                menus.add(SettingMenu.SPEED_WATERMARK); // 行车码表
                menus.add(SettingMenu.VOICE_CONTROL);
            }
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE); // 停车监控进入时间
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD); // 停车碰撞阈值
            if (isSpeedWatermarkDevice()) {
                menus.add(SettingMenu.TIME_LAPSE); // 延时录影
                menus.add(SettingMenu.ADAS); // adas
                menus.add(SettingMenu.ELECTRONIC_DOG); // 电子狗
            }
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.GET_LOG); // 日志
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.RESET); // 重置
            menus.add(SettingMenu.ABOUT); // 关于
        } else if ("Mai1300HisDashCam".equals(activity.getPluginName())) {
            menus.add(SettingMenu.GSENSOR); // g-sensor设置
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD); // 停车碰撞阈值
            menus.add(SettingMenu.TIME_LAPSE); // 延时录影
            menus.add(SettingMenu.RECORD_TIME); // 循环录像
            menus.add(SettingMenu.VIDEO_CODE); // 视频格式
            menus.add(SettingMenu.VIDEO_RESOLUTION); // 视频清晰度
            if (isP1nDevice()){
                menus.add(SettingMenu.P1N);
            }
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.SET_WIFI_PASSPORT); // wifi密码
            menus.add(SettingMenu.WIFI_SETTING); // wifi设置
            menus.add(SettingMenu.BOOT_MUSIC); // 开机音乐
            menus.add(SettingMenu.AUDIO); // 录音
            if (!isP1nDevice()) {
                menus.add(SettingMenu.VOICE_CONTROL); // 语音控制
            }
            menus.add(SettingMenu.VOLUME); // 音量
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE); // 停车监控进入时间
            menus.add(SettingMenu.SYSTEMTIME); // 系统时间
            if (isP1nDevice()){
                menus.add(SettingMenu.DATEFORMAT); // 时间格式
                menus.add(SettingMenu.VOICE_LANGUAGE); // 多语言
            }
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.RESET); // 重置
            menus.add(SettingMenu.ABOUT); // 关于
        } else if ("Mai1500HisiDashCam".equals(activity.getPluginName()) || "Mai1500HisiDashCamIntl".equals(activity.getPluginName())) {
            menus.add(SettingMenu.GROUP_VIDEO); //--说明：视频相关
            menus.add(SettingMenu.VIDEO_CODE_ROUTE);// 视频格式
            menus.add(SettingMenu.VIDEO_RESOLUTION); // 视频清晰度
            menus.add(SettingMenu.RECORD_TIME); // 循环录像
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE); // 停车碰撞阈值
            menus.add(SettingMenu.GSENSOR_ROUTE); // g-sensor设置
            menus.add(SettingMenu.TIME_LAPSE_ROUTE); // 延时录影
            menus.add(SettingMenu.HDR_ROUTE);// hdr
            if (!isMai1500Model()) {
                menus.add(SettingMenu.LOGO_WATER_MARK);//Logo水印
            }
            menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);// 行车码表
            if (isMai1500Model()) {
                menus.add(SettingMenu.IMAGE_FORMATION_STYLE_ROUTE);// 成像风格
            }
            if (!isMai1500Model()) {
                menus.add(SettingMenu.P1N_ROUTE);// p1n
            }
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_SYSTEM);//--说明：系统相关
            menus.add(SettingMenu.VOICE_CONTROL_ROUTE);// 语音控制
            menus.add(SettingMenu.AUDIO); // 录音
            if (isMai1500Model()) {
                menus.add(SettingMenu.ELECTRONIC_DOG); // 电子狗
            }
            menus.add(SettingMenu.ADAS); // adas
            menus.add(SettingMenu.VOLUME);// 音量
            if (!isMai1500Model()) {
                menus.add(SettingMenu.TURN_ON_OFF_ALERT);// 开关机提示
            }
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);// 停车监控进入时间
            menus.add(SettingMenu.SYSTEMTIME_ROUTE); // 系统时间
            menus.add(SettingMenu.WIFI_SETTING_ROUTE); // wifi设置
            if (!isMai1500Model()) {
                menus.add(SettingMenu.DATEFORMAT); // 时间格式
                menus.add(SettingMenu.SPEEDUNIT); // 速度单位
                menus.add(SettingMenu.VOICE_LANGUAGE); // 多语言
            }
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_OTHER); //--说明：其他
            addWheelPathMenu();// 离线轨迹
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.RESET); // 重置
            menus.add(SettingMenu.ABOUT); // 关于
            menus.add(SettingMenu.GET_LOG); // 下载日志
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
        } else if ("Mai4800HisiDashCam".equals(activity.getPluginName()) || "Mai4800HisiDashCamIntl".equals(activity.getPluginName())){
            menus.add(SettingMenu.GROUP_VIDEO); //--说明：视频相关
            menus.add(SettingMenu.VIDEO_CODE_ROUTE);// 视频格式
            menus.add(SettingMenu.VIDEO_RESOLUTION); // 视频清晰度
            menus.add(SettingMenu.RECORD_TIME); // 循环录像
            menus.add(SettingMenu.HDR_ROUTE);// hdr
            menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);// 行车码表
            if (DashCamUtils.isGeneralDeviceType()){
                menus.add(SettingMenu.LOGO_WATER_MARK);//Logo水印
                menus.add(SettingMenu.P1N_ROUTE);// p1n
            }
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_CPT); //--说明：云台相关
            menus.add(SettingMenu.PTZ); // 开机位置
            menus.add(SettingMenu.PTZ_WATCH); // 停止守望位置
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_PARK_GUARD); //--说明：停车守望相关
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE); // 停车碰撞阈值
            menus.add(SettingMenu.EVENT_DETECTION_ROUTE); // 事件检测
            menus.add(SettingMenu.MONITOR_LIGHT_ROUTE);// 监控灯
            menus.add(SettingMenu.TIME_LAPSE_ROUTE); // 延时录影
            menus.add(SettingMenu.VOLTAGE_PROTECT_ROUTE); // 电压保护
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_SMART_DRIVE); //--说明：智能驾驶
            menus.add(SettingMenu.GSENSOR_ROUTE); // g-sensor设置
            if (!DashCamUtils.isGeneralDeviceType()){
                menus.add(SettingMenu.ELECTRONIC_DOG); // 电子狗
            }
            menus.add(SettingMenu.ADAS); // adas
            menus.add(SettingMenu.VOICE_CONTROL_ROUTE);// 语音控制
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_SOUND); //--说明：声音相关
            if (DashCamUtils.isGeneralDeviceType()){
                menus.add(SettingMenu.VOICE_LANGUAGE); // 多语言
            }
            menus.add(SettingMenu.TURN_ON_OFF_ALERT);// 开关机提示
            menus.add(SettingMenu.VOLUME_ROUTE);// 音量
            menus.add(SettingMenu.AUDIO_ROUTE); // 录音
            menus.add(SettingMenu.BUTTON_VOICE); // 按键音
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_SYSTEM); //--说明：系统相关
            menus.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);// 屏幕待机
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);// 停车监控进入时间
            menus.add(SettingMenu.WIFI_SETTING_ROUTE); // wifi设置
            menus.add(SettingMenu.SYSTEMTIME_ROUTE); // 系统时间
            if (DashCamUtils.isGeneralDeviceType()){
                menus.add(SettingMenu.DATEFORMAT); // 时间格式
                menus.add(SettingMenu.SPEEDUNIT); // 速度单位
            }
            menus.add(SettingMenu.ABOUT); // 关于
            menus.add(SettingMenu.SATELLITE_POS_STATUS_ROUTE); // 卫星定位状态
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_DATA); //--说明：数据
            addWheelPathMenu();// 离线轨迹
            menus.add(SettingMenu.GET_LOG); // 下载日志
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_RESET_DEVICE); //--说明：重置设备
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.RESET); // 恢复出厂设置
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
        } else if ("Mai2200HisiDashCam".equals(activity.getPluginName()) || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())){
            menus.add(SettingMenu.GROUP_VIDEO); //--说明：视频相关
            menus.add(SettingMenu.VIDEO_CODE_ROUTE);// 视频格式
            menus.add(SettingMenu.VIDEO_RESOLUTION); // 视频清晰度
            menus.add(SettingMenu.RECORD_TIME); // 循环录像
            menus.add(SettingMenu.HDR_ROUTE);// hdr
            menus.add(SettingMenu.SPEED_WATERMARK_ROUTE);// 行车码表
            if (!isMai2200Model()){
                menus.add(SettingMenu.LOGO_WATER_MARK);//Logo水印
                menus.add(SettingMenu.P1N_ROUTE);// p1n
            }
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_CPT); //--说明：云台相关
            menus.add(SettingMenu.PTZ); // 开机位置
            menus.add(SettingMenu.PTZ_WATCH); // 停止守望位置
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_PARK_GUARD); //--说明：停车守望相关
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE); // 停车碰撞阈值
            menus.add(SettingMenu.EVENT_DETECTION_ROUTE); // 事件检测
            menus.add(SettingMenu.MONITOR_LIGHT_ROUTE);// 监控灯
            menus.add(SettingMenu.TIME_LAPSE_ROUTE); // 延时录影
            menus.add(SettingMenu.VOLTAGE_PROTECT_ROUTE); // 电压保护
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_SMART_DRIVE); //--说明：智能驾驶
            menus.add(SettingMenu.GSENSOR_ROUTE); // g-sensor设置
            if (isMai2200Model()){
                menus.add(SettingMenu.ELECTRONIC_DOG); // 电子狗
            }
            menus.add(SettingMenu.ADAS); // adas
            menus.add(SettingMenu.VOICE_CONTROL_ROUTE);// 语音控制
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_SOUND); //--说明：声音相关
            if (!isMai2200Model()){
                menus.add(SettingMenu.VOICE_LANGUAGE); // 多语言
            }
            menus.add(SettingMenu.TURN_ON_OFF_ALERT);// 开关机提示
            menus.add(SettingMenu.VOLUME_ROUTE);// 音量
            menus.add(SettingMenu.AUDIO_ROUTE); // 录音
            menus.add(SettingMenu.BUTTON_VOICE); // 按键音
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_SYSTEM); //--说明：系统相关
            menus.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);// 屏幕待机
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);// 停车监控进入时间
            menus.add(SettingMenu.WIFI_SETTING_ROUTE); // wifi设置
            menus.add(SettingMenu.SYSTEMTIME_ROUTE); // 系统时间
            if (!isMai2200Model()){
                menus.add(SettingMenu.DATEFORMAT); // 时间格式
                menus.add(SettingMenu.SPEEDUNIT); // 速度单位
            }
            menus.add(SettingMenu.ABOUT); // 关于
            menus.add(SettingMenu.SATELLITE_POS_STATUS_ROUTE); // 卫星定位状态
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_DATA); //--说明：数据
            addWheelPathMenu();// 离线轨迹
            menus.add(SettingMenu.GET_LOG); // 下载日志
            menus.add(SettingMenu.GROUP_DIVIDER);
            menus.add(SettingMenu.GROUP_RESET_DEVICE); //--说明：重置设备
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.RESET); // 恢复出厂设置
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.BG_LINE);
        } else if ("MAIHisiDashCam".equals(activity.getPluginName())) {
            menus.add(SettingMenu.WIFI_SETTING); // wifi设置
            menus.add(SettingMenu.BOOT_MUSIC); // 开机音乐
            menus.add(SettingMenu.AUDIO); // 录音
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME); // 自动关屏时间
            menus.add(SettingMenu.SYSTEMTIME); // 系统时间
            menus.add(SettingMenu.VOICE_CONTROL); // 语音控制
            menus.add(SettingMenu.GSENSOR); // g-sensor设置
            menus.add(SettingMenu.VOLUME); // 音量
            menus.add(SettingMenu.VIDEO_SETTING); // 视频设置
            menus.add(SettingMenu.RECORD_TIME); // 循环录像
            menus.add(SettingMenu.LOGO_WATER_MARK);
            menus.add(SettingMenu.SET_WIFI_PASSPORT); // wifi密码
            menus.add(SettingMenu.P1N);
            menus.add(SettingMenu.PARK_MONITORING); // 停车监控
            if (isDeviceType16001()) {
                menus.add(SettingMenu.TIME_LAPSE);
            }
            menus.add(SettingMenu.ADAS); // adas
            menus.add(SettingMenu.VOICE_LANGUAGE); // 多语言
            if (isDeviceType16001()) {
                menus.add(SettingMenu.ELECTRONIC_DOG); // 电子狗
            }
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.RESET); // 重置
            menus.add(SettingMenu.ABOUT); // 关于
        } else if ("MAIHisiMirrorDashCam".equals(activity.getPluginName())) {
            menus.add(SettingMenu.WIFI_SETTING); // wifi设置
            menus.add(SettingMenu.BOOT_MUSIC); // 开机音乐
            menus.add(SettingMenu.AUDIO); // 录音
            menus.add(SettingMenu.SCREEN_POWER_DOWN_TIME); // 自动关屏时间
            menus.add(SettingMenu.SYSTEMTIME); // 系统时间
            menus.add(SettingMenu.VOICE_CONTROL); // 语音控制
            menus.add(SettingMenu.GSENSOR); // g-sensor设置
            menus.add(SettingMenu.VOLUME); // 音量
            menus.add(SettingMenu.VIDEO_SETTING); // 视频设置
            menus.add(SettingMenu.RECORD_TIME); // 循环录像
            menus.add(SettingMenu.LOGO_WATER_MARK);
            menus.add(SettingMenu.SET_WIFI_PASSPORT); // wifi密码
            menus.add(SettingMenu.P1N);
            menus.add(SettingMenu.PARK_MONITORING); // 停车监控
            menus.add(SettingMenu.TIME_LAPSE);
            menus.add(SettingMenu.ADAS); // adas
            menus.add(SettingMenu.ELECTRONIC_DOG); // 电子狗
            menus.add(SettingMenu.BACKSENSORREC); // 倒车感应
            menus.add(SettingMenu.REARVIEW);
            menus.add(SettingMenu.SD_FORMAT); // 格式化sd卡
            menus.add(SettingMenu.RESET); // 重置
            menus.add(SettingMenu.ABOUT); // 关于
        }
        // The filter receives the activity along with the complete list. Its result is what the
        // first constructor hands to the adapter.
        return DashCamUtils.filterSettingMenus(activity, menus);
    }

    /**
     * Sends the threshold through HisiOptionSetterF.applyOptionG. Only a true response stores v
     * into menu.parking_threshold and refreshes the row at position; false or an error shows the
     * failure snack. The progress dialog shown in onSettingSelected stays up until one of these
     * callbacks hides it, even when a wire-status check ran first.
     */
    private void setParkingThreshold(final String v, final int position) {
        final HisiOptionSetterF hisiEnterTime = new HisiOptionSetterF(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean bool) {
                activity.hideProgressDialog();
                if (bool) {
                    menu.setParking_threshold(v);
                    adapter.notifyItemChanged(position);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        });
        hisiEnterTime.applyOptionG(v);
    }

    /**
     * Confirm action of the wire-open dialog. The progress dialog was hidden before that dialog
     * appeared, so it is shown again here to cover the request sent by setLapseRecordOn, whose
     * callbacks hide it.
     */
    private void confirmLapseRecord(final String lv, final int position) throws Exception {
        activity.showProgressDialog();
        setLapseRecordOn(lv, position);
    }

    /**
     * Handles the enabled flag emitted by StatusPresenter for a non-default time-lapse value. The
     * progress dialog is hidden first so the next dialog is not covered. True asks the user to
     * confirm through showWireOpenConfirm and sends only on confirm; false shows the not-connected
     * alert and sends nothing.
     */
    private void confirmAndApplyLapse(final String lv, final int position, Boolean b) throws Exception {
        activity.hideProgressDialog();
        if (b) {
            DialogHelper.showWireOpenConfirm(activity, null, () -> confirmLapseRecord(lv, position),
                    activity.getPluginName());
        } else {
            DialogHelper.showTimelapseNotConnectedAlert(activity);
        }
    }

    /**
     * Error path of the same subscription. The throwable is not inspected, so any failure of the
     * status source looks to the user like a failed change.
     */
    private void showModifyFailure(Throwable throwable) throws Exception {
        activity.hideProgressDialog();
        activity.showSnack(activity.getString(R.string.modify_fail));
    }

    //延时拍摄
    private void setLapseRecordOn(final String lv, final int position) {
        // Sends the time-lapse value through SetAutoFlag. A true response stores it as
        // menu.lapserec_on and refreshes the row; false or an error shows the failure snack.
        // Reached directly for the VersionDefaultZero value, and otherwise only after the status
        // check and the user's confirmation.
        SetAutoFlag lapseRecordFlagRequest = new SetAutoFlag(activity, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(R.string.modify_fail));
            }

            @Override
            public void onResponse(Boolean response) {
                activity.hideProgressDialog();
                if (response) {
                    menu.setLapserec_on(lv);
                    adapter.notifyItemChanged(position);
                    activity.showSnack(activity.getString(R.string.modify_success));
                } else {
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }
            }
        });
        lapseRecordFlagRequest.send(lv);
    }

    /**
     * Downloads the log file named in logFile from the camera into a per-device folder under the
     * app's device_log path, creating the folder if needed. The saved name is the plugin name,
     * four characters of the device type name, and the extension of the camera's file name. The
     * loading dialog from requestDeviceLog closes when the transfer starts, and a completion
     * dialog or failure snack reports the outcome.
     */
    private void downloadLog(LogFileBean logFile) {
        String filePath = FileUtil.getFilesSubPath("device_log") + File.separator + activity.deviceId;
        File dirFile = new File(filePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        new DownloadTask.DownloadManagerBuilder(activity)
                .setDirectory(dirFile)
                .setFileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String s) {
                        String deviceName = activity.getDeviceTypeName();
                        // Takes the two characters at length-5 and length-4 plus the last two,
                        // skipping the one at length-3. For a type name "XY-12345" this gives "12"
                        // + "45" = "1245". Names shorter than five characters make substring
                        // throw.
                        String typeStr =  deviceName.substring(deviceName.length() - 5, deviceName.length() - 3) + deviceName.substring(deviceName.length() - 2);
                        // The extension is everything from the last dot of the camera-side name,
                        // so "dev.log" yields ".log" and the saved name is the plugin name +
                        // "1245" + ".log". A name without a dot gives lastIndexOf -1, and
                        // substring throws.
                        return activity.getDashCam().getPluginName() + typeStr + s.substring(s.lastIndexOf("."));
                    }
                })
                .build()
                .start("http://" + AppConstants.getDeviceHost() + logFile.getFile(), null, new DownloadListener() {

                    @Override
                    public void onStart() {
                        // Closes the loading dialog as soon as the transfer starts. No progress is
                        // shown after that, because onProgress is empty.
                        dismissLoading();
                    }

                    @Override
                    public void onPause() {

                    }

                    @Override
                    public void onFail() {
                        // Uses the same message as a failed log request in requestDeviceLog.
                        dismissLoading();
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onComplete(File file) {
                        dismissLoading();
                        MessageDialog messageDialog = new MessageDialog(activity);
                        messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_get_device_log_success));
                        messageDialog.setSingleButton(activity.getString(com.mibetro.dashcam.R.string.dc_know), null);
                        messageDialog.show();
                    }

                    @Override
                    public void onError() {
                        // Same handling as onFail, plus a debug log line.
                        dismissLoading();
                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
                        AppLogger.debugTag("sss", "===> : onError");
                    }

                    @Override
                    public void onProgress(long l, long l1) {
                    }
                }, true);
    }

    /**
     * Entry point for GET_LOG once the storage permission step has run. It shows the blocking
     * loading dialog and asks the camera for the log file descriptor. A non-null answer goes to
     * downloadLog, which closes the dialog when the transfer starts; a null answer or an error
     * closes it and shows the failure snack.
     */
    private void requestDeviceLog() {
        showLoading(activity.getString(com.mibetro.dashcam.R.string.dc_getting_device_log));
        final LogFileRequest logFileRequest = new LogFileRequest(activity, new ResponseCallback2<LogFileBean>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                dismissLoading();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
            }

            @Override
            public void onResponse(LogFileBean logFileBean) {
                if (logFileBean == null) {
                    dismissLoading();
                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_4g_p2p_get_fail));
                    return;
                }
                downloadLog(logFileBean);
            }
        });
        logFileRequest.requestLogFile();
    }

    /**
     * 获取设备属性
     */
    public void fetchDeviceAttr(final Consumer<Boolean> callback) {
        new DeviceAttrRequest(activity, new ResponseCallback2<HisiDeviceAttr>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.accept(false);
            }

            @Override
            public void onResponse(HisiDeviceAttr hisiDeviceAttr) {
                if (hisiDeviceAttr != null) {
                    deviceAttr = hisiDeviceAttr;
                    callback.accept(true);
                    fetchWifiInfo();
                }
            }
        }).requestDeviceAttr();
    }

    /**
     * 获取菜单设置
     */
    public void fetchMenu() {
        new GetHisiMenu(activity, new ResponseCallback2<HisiMenu>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                activity.hideProgressDialog();
                activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
                // Error code -3 additionally opens the activity's other-connected dialog after the
                // snack.
                if (errorCode == -3) {
                    activity.showOtherConnectedDialog();
                }
            }

            @Override
            public void onResponse(HisiMenu hisiMenu) {
                activity.hideProgressDialog();
                if (hisiMenu != null) {
                    menu = hisiMenu;
                    DashCamUtils.uploadEnabledSettings(activity, activity.getChannel(), hisiMenu, deviceAttr);
                    buildSettingMenus();
                    adapter.setHisiDataWithAttr(menu, deviceAttr, wifiKey);
                } else {
                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_connect_device_error));
                }
            }
        }).send();
    }

    /**
     * 获取当前wifi信息
     */
    public void fetchWifiInfo() {
        // Middle step of the load chain. Both callbacks end in fetchMenu, so a Wi-Fi failure never
        // stops the menu from loading. wifiKey is replaced only when the response and its
        // getWhichkey value are both non-null, and then with getWifikey; otherwise the old key
        // stays.
        GetHisiWifiInfo getWifiInfo = new GetHisiWifiInfo(activity, new ResponseCallback2<HisiWifiInfo>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                fetchMenu();
            }

            @Override
            public void onResponse(HisiWifiInfo hisiWifiInfo) {
                if (hisiWifiInfo != null && null != hisiWifiInfo.getWhichkey()) {
                    wifiKey = hisiWifiInfo.getWifikey();
                }
                fetchMenu();
            }
        });
        getWifiInfo.send();
    }

    /**
     * Does nothing when no loading dialog exists, so every callback can call it without checking.
     * Setting the field to null lets showLoading start fresh.
     */
    public void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Gate for the PTZ screens, which acts only when menu is loaded and adas_on is non-empty. For
     * "1" it shows a note with tips formatted into it: the setting button passes true to consumer,
     * and the cancel button passes nothing. Any other value passes false at once. With no menu or
     * an empty adas_on the consumer is never called, so the tap has no effect.
     */
    public void checkAdasBeforeOpen(Consumer<Boolean> consumer, String tips) {
        if (menu != null && !TextUtils.isEmpty(menu.getAdas_on())) {
            if ("1".equals(menu.getAdas_on())) {
                MessageDialog messageDialog = new MessageDialog(activity);
                messageDialog.setDialogTitle(activity.getString(com.mibetro.dashcam.R.string.dc_please_note));
                messageDialog.setMessage(String.format(activity.getString(com.mibetro.dashcam.R.string.dc_ptz_note_adas_open), tips));
                messageDialog.setLeftButton(activity.getString(R.string.cancel), null);
                messageDialog.setRightButton(activity.getString(R.string.setting), (view) -> acceptConfirm(consumer, view));
                messageDialog.show();
            } else {
                consumer.accept(false);
            }
        }
    }

    /**
     * Click handler for the note's setting button. The view is ignored and true is always passed,
     * which the PTZ callers read as a request to open the ADAS screen.
     */
    private static void acceptConfirm(Consumer<Boolean> consumer, View v) {
        consumer.accept(true);
    }

/**
 * Dispatches a tapped row: v is the value picked in the row as a string, and settingMenu is the
 * row type. Direct rows send v through a request object and, on a true response, write v into the
 * matching menu field and refresh the row. Other rows open a screen with a JSON snapshot of menu,
 * and a few check the camera's state before sending.
 */
@Override
public void onSettingSelected(String v, SettingMenu settingMenu) {
    // Five row types skip the shared progress dialog: SD_FORMAT shows its own loading dialog,
    // GET_LOG waits for a permission prompt, and ADVANCED_SETTING, AR_NAVIGATION and BUTTON_VOICE
    // also start without it. For the other handled types the dialog appears here; screen-opening
    // branches hide it at once, and request branches hide it in their callbacks.
    if (settingMenu != SettingMenu.SD_FORMAT && settingMenu != SettingMenu.ADVANCED_SETTING && settingMenu != SettingMenu.GET_LOG && settingMenu != SettingMenu.AR_NAVIGATION && settingMenu != SettingMenu.BUTTON_VOICE) {
        activity.showProgressDialog();
    }
    // Looked up once before the switch so that every callback refreshes the same index. -1 means
    // the type is not in menus.
    final int position = menus.indexOf(settingMenu);
    switch (settingMenu) {
        case TIME_LAPSE:
            // A value equal to DashCamConstants.VersionDefaultZero is sent at once. Any other
            // value first subscribes to the enabled source of a new StatusPresenter, routing its
            // result to confirmAndApplyLapse and its error to showModifyFailure. The subscription
            // is registered through activity.addDisposable.
            if (DashCamConstants.VersionDefaultZero.equals(v)) {
                setLapseRecordOn(v, position);
            } else {
                activity.addDisposable(new StatusPresenter(activity).getEnabledSource()
                        .subscribe(enabled -> confirmAndApplyLapse(v, position, enabled),
                                throwable -> showModifyFailure(throwable)));
            }
            break;
        case TIME_LAPSE_ROUTE: {
            // Screen-opening branches below follow this pattern: hide the progress dialog, then
            // start the screen with the device id and the menu serialised by fastjson, usually
            // with DashCamConstants.VersionFlagOneBis. Opening them does not change the
            // presenter's own menu.
            activity.hideProgressDialog();
            SettingTimeLapseActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
        }
        break;
        case ADAS:
            activity.hideProgressDialog();
            // Six plugin names open SettingAdasActivity with just the menu. Every other plugin
            // opens AdasSettingActivity with the menu extra and REQUEST_CODE, so its result comes
            // back through onActivityResult.
            if (!"Mai1500HisiDashCam".equals(activity.getPluginName())
                    && !"Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                    && !"Mai4800HisiDashCam".equals(activity.getPluginName())
                    && !"Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                    && !"Mai2200HisiDashCam".equals(activity.getPluginName())
                    && !"Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                Intent adas = this.activity.createDeviceIntent(AdasSettingActivity.class);
                adas.putExtra("menu", JSON.toJSONString(this.menu));
                this.activity.startActivityForResult(adas, REQUEST_CODE);
            } else {
                SettingAdasActivity.launch(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu));
            }
            break;
        case ELECTRONIC_DOG:
            activity.hideProgressDialog();
            // Same six-name split as ADAS. The cloud electronic-dog screen also receives
            // deviceAttr as JSON, and the older screen returns through onActivityResult.
            if (!"Mai1500HisiDashCam".equals(activity.getPluginName())
                    && !"Mai1500HisiDashCamIntl".equals(activity.getPluginName())
                    && !"Mai4800HisiDashCam".equals(activity.getPluginName())
                    && !"Mai4800HisiDashCamIntl".equals(activity.getPluginName())
                    && !"Mai2200HisiDashCam".equals(activity.getPluginName())
                    && !"Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {
                Intent dogSetting = this.activity.createDeviceIntent(ElectronicDogSettingActivity.class);
                dogSetting.putExtra("menu", JSON.toJSONString(this.menu));
                this.activity.startActivityForResult(dogSetting, REQUEST_CODE);
            } else {
                SettingCloudElectronicDogActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu), DashCamConstants.VersionFlagOneBis,JSON.toJSONString(deviceAttr));
            }
            break;
        case AUDIO: {
            // Sends v through HisiOptionSetterA.applyOptionA. The Boolean reaching onResponse is
            // the command's success flag, and only true stores v as menu.audioin_mute.
            HisiOptionSetterA hisiOptionSetterA = new HisiOptionSetterA(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean userSimEnabled) {
                    activity.hideProgressDialog();
                    if (userSimEnabled) {
                        menu.setAudioin_mute(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            hisiOptionSetterA.applyOptionA(v);
        }
        break;
        case BOOT_MUSIC: {
            // Boot music goes through the SetGpsFlag request, and success stores v as
            // menu.bootmusic.
            SetGpsFlag setGpsFlag = new SetGpsFlag(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean response) {
                    activity.hideProgressDialog();
                    if (response) {
                        menu.setBootmusic(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            setGpsFlag.send(v);
        }
        break;
        case SCREEN_POWER_DOWN_TIME: {
            // StringFlagRequestD carries the auto screen-off time, and success stores v as
            // menu.screenautosleep_time.
            StringFlagRequestD stringFlagRequestD = new StringFlagRequestD(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean response) {
                    activity.hideProgressDialog();
                    if (response) {
                        menu.setScreenautosleep_time(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            stringFlagRequestD.sendStringFlag(v);
        }
        break;
        case SYSTEMTIME: {
            // triggerActionA sends no value, so v is unused here. On success the phone's current
            // local time is formatted as yyyyMMddHHmmss and written into deviceAttr.devts;
            // Locale.ENGLISH keeps ASCII digits whatever the device locale. A clock reading of
            // 08:05:09 gives a string ending in "080509".
            final HisiActionTriggerA hisiActionTriggerA = new HisiActionTriggerA(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean response) {
                    activity.hideProgressDialog();
                    if (response) {
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                        String setTimeStamp = simpleDateFormat.format(calendar.getTime());
                        // deviceAttr is updated only when it has been loaded.
                        if (deviceAttr != null) {
                            deviceAttr.setDevts(setTimeStamp);
                        }
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            hisiActionTriggerA.triggerActionA();
        }
        break;
        case SYSTEMTIME_ROUTE: {
            activity.hideProgressDialog();
            // Passes both menu and deviceAttr as JSON, so the time screen starts from the last
            // device timestamp known here.
            SettingSystemTimeActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), JSON.toJSONString(deviceAttr), DashCamConstants.VersionFlagOneBis);
        }
        break;
        case LOGO_WATER_MARK: {
            // EventFlagRequest carries the logo watermark switch, and success stores v as
            // menu.logoshowenable.
            EventFlagRequest eventFlagRequest = new EventFlagRequest(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setLogoshowenable(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            eventFlagRequest.sendEventFlag(v);
        }
        break;
        case SPEED_WATERMARK:
            // Declared without braces, so hisiOptionSetterE stays in scope for the rest of the
            // switch and a later case cannot reuse the name. Success stores v as
            // menu.watermark_on.
            HisiOptionSetterE hisiOptionSetterE = new HisiOptionSetterE(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setWatermark_on(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            hisiOptionSetterE.applyOptionF(v);
            break;
        case TIME_ZONE: {
            activity.hideProgressDialog();
            // Opens the time-zone screen for result with REQUEST_CODE, so its changes return
            // through onActivityResult.
            Intent intent = this.activity.createDeviceIntent(TimeZoneActivity.class);
            intent.putExtra("menu", JSON.toJSONString(this.menu));
            this.activity.startActivityForResult(intent, REQUEST_CODE);
        }
        break;
        case VIDEO_SETTING: {
            activity.hideProgressDialog();
            // Older video settings screen, started for result so that onActivityResult can take
            // back its menu or trigger a reload.
            Intent videoSettings = this.activity.createDeviceIntent(VideoSettingActivity.class);
            videoSettings.putExtra("menu", JSON.toJSONString(this.menu));
            this.activity.startActivityForResult(videoSettings, REQUEST_CODE);
        }
        break;
        case RECORD_TIME: {
            // SetPowerFlag carries the loop-recording length, and success stores v as
            // menu.splittime.
            SetPowerFlag recordTimeRequest = new SetPowerFlag(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean response) {
                    activity.hideProgressDialog();
                    if (response) {
                        menu.setSplittime(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            recordTimeRequest.send(v);
        }
        break;
        case GSENSOR: {
            // SetWifiRequest.sendWifi carries the G-sensor level, and success stores v as
            // menu.collision_level.
            SetWifiRequest setWifiRequest = new SetWifiRequest(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setCollision_level(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            setWifiRequest.sendWifi(v);
        }
        break;
        case GSENSOR_ROUTE:
            // A non-empty emergency_video_enable in the loaded menu selects GsensorActivity with
            // the version flag. A missing menu or an empty field selects SettingGsensorActivity.
            activity.hideProgressDialog();
            if (menu != null && !TextUtils.isEmpty(menu.getEmergency_video_enable())) {
                GsensorActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            } else {
                SettingGsensorActivity.launch(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu));
            }
            break;
        case VOLUME: {
            // applyOptionE on HisiOptionSetterD sends the volume, and success stores v as
            // menu.volume.
            HisiOptionSetterD hisiOptionSetterD = new HisiOptionSetterD(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setVolume(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            hisiOptionSetterD.applyOptionE(v);
        }
        break;
        case WIFI_SETTING: {
            // SetMotionRequest.sendMotion carries the Wi-Fi-at-boot switch, and success stores v
            // as menu.wifibootenable.
            SetMotionRequest wifiBootSetter = new SetMotionRequest(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setWifibootenable(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            wifiBootSetter.sendMotion(v);
        }
        break;
        case WIFI_SETTING_ROUTE:
            activity.hideProgressDialog();
            SettingWifiActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            break;
        case PARK_MONITORING:
            // Two plugin names go to ParkActivity. Every other plugin opens
            // ParkMonitorSettingActivity for result with REQUEST_CODE.
            activity.hideProgressDialog();
            if (!"Mai4800HisiDashCam".equals(this.activity.getPluginName()) && !"Mai2200HisiDashCam".equals(this.activity.getPluginName())) {
                Intent parkingMonitorSettings = this.activity.createDeviceIntent(ParkMonitorSettingActivity.class);
                parkingMonitorSettings.putExtra("menu", JSON.toJSONString(this.menu));
                this.activity.startActivityForResult(parkingMonitorSettings, REQUEST_CODE);
            } else {
                ParkActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            }
            break;
        case PARK_MONITOR_ENTERTIME: {
            // HisiCardOptionRequest.sendCommand carries the enter time, and success stores v as
            // menu.parking_entertime.
            HisiCardOptionRequest enterTimeSetter = new HisiCardOptionRequest(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setParking_entertime(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            enterTimeSetter.sendCommand(v);
        }
        break;
        case PARK_MONITOR_ENTERTIME_ROUTE:
            // Seven listed plugin names use ParkMonitorEnterTimeActivity, started for result with
            // REQUEST_CODE. All others use SettingParkMonitorEnterTimeActivity with the version
            // flag.
            activity.hideProgressDialog();
            if (!"Mai16HisDashCam".equals(this.activity.getPluginName())
                    && !"MAI4KHisiDashCam".equals(this.activity.getPluginName())
                    && !"Mai2500HisiDashCamIntl".equals(this.activity.getPluginName())
                    && !"Mai2500HisiDashCam".equals(this.activity.getPluginName())
                    && !"Mai2400HisiDashCam".equals(this.activity.getPluginName())
                    && !"Mai2401HisiDashCam".equals(this.activity.getPluginName())
                    && !"Mai1300HisDashCam".equals(this.activity.getPluginName())
            ) {
                SettingParkMonitorEnterTimeActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            } else {
                Intent parkMonitorEnterTime = this.activity.createDeviceIntent(ParkMonitorEnterTimeActivity.class);
                parkMonitorEnterTime.putExtra("menu", JSON.toJSONString(this.menu));
                this.activity.startActivityForResult(parkMonitorEnterTime, REQUEST_CODE);
            }
            break;
        case ADVANCED_SETTING:
            // Hands over the menu under "hisi_menu" and the Wi-Fi key under "wifi". The second
            // constructor reads a menu and key from the AdvancedSettingActivity it receives.
            activity.hideProgressDialog();
            Intent advancedSet = this.activity.createDeviceIntent(AdvancedSettingActivity.class);
            advancedSet.putExtra("hisi_menu", JSON.toJSONString(this.menu));
            advancedSet.putExtra("wifi", wifiKey);
            this.activity.startActivityForResult(advancedSet, REQUEST_CODE);
            break;
        case SD_FORMAT: {
            // A non-cancelable loading dialog and keep-screen-on cover the format, and both
            // callbacks undo them before reporting. Success shows a snack and failure shows a
            // dialog.
            activity.hideProgressDialog();
            showLoading(activity.getString(com.mibetro.dashcam.R.string.dc_sd_formating));
            activity.getWindow().getDecorView().setKeepScreenOn(true);
            RetryingFlagRequest retryingFlagRequest = new RetryingFlagRequest(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    dismissLoading();
                    activity.getWindow().getDecorView().setKeepScreenOn(false);
                    MessageDialog messageDialog = new MessageDialog(activity);
                    messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_sd_format_fail));
                    messageDialog.setSingleButton(activity.getString(R.string.know), null);
                    messageDialog.show();
                }

                @Override
                public void onResponse(Boolean response) {
                    dismissLoading();
                    activity.getWindow().getDecorView().setKeepScreenOn(false);
                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_sd_format_success));
                }
            });
            retryingFlagRequest.sendFlag();
        }
        break;
        case RESET: {
            // Keeps the screen on until the StopRecordingRequest answers. On success the activity
            // finishes and "action.exit.devcice" is sent with sendBroadcastSync, which runs the
            // local receivers before returning. On error the screen flag and dialog are reset and
            // an error snack is shown.
            activity.getWindow().getDecorView().setKeepScreenOn(true);
            StopRecordingRequest stopRecordingRequest = new StopRecordingRequest(activity, new ResponseCallback2<Boolean>() {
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
                    activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_success));
                    activity.finish();
                    LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("action.exit.devcice"));
                }
            });
            stopRecordingRequest.sendStopRecording();
        }
        break;
        case VOICE_LANGUAGE:
            // The progress dialog is hidden before the request goes out, so this change runs
            // without it. On success, fetchMenu reloads the whole menu instead of patching one
            // field.
            activity.hideProgressDialog();
            SetFlagWithValue setFlagWithValue = new SetFlagWithValue(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean response) {
                    activity.showSnack(activity.getString(R.string.modify_success));
                    fetchMenu();
                }
            });
            setFlagWithValue.send(v, false);
            break;
        case PARK_MONITOR_THRESHOLD:
            // Seven listed plugin names check the parking wire before a non-zero threshold. Worked
            // example: v "2" on one of them sends ParkingWireStatusRequest; true goes on to
            // setParkingThreshold, while false hides the dialog and shows the park-monitor failure
            // message without sending. v "0", or any other plugin, goes straight to
            // setParkingThreshold.
            if ("MAIStreamMediaDashCam".equals(this.activity.getPluginName()) ||
                    "MAI4KHisiDashCam".equals(this.activity.getPluginName()) ||
                    "Mai2500HisiDashCamIntl".equals(this.activity.getPluginName()) ||
                    "Mai2500HisiDashCam".equals(this.activity.getPluginName()) ||
                    "Mai2400HisiDashCam".equals(this.activity.getPluginName()) ||
                    "Mai2401HisiDashCam".equals(this.activity.getPluginName()) ||
                    "Mai1300HisDashCam".equals(this.activity.getPluginName())) {
                if (!"0".equals(v)) {
                    ParkingWireStatusRequest parkingWireStatusRequest = new ParkingWireStatusRequest(activity, new ResponseCallback2<Boolean>() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            activity.hideProgressDialog();
                            activity.showSnack(activity.getString(R.string.modify_fail));
                        }

                        @Override
                        public void onResponse(Boolean response) {
                            if (response) {
                                setParkingThreshold(v, position);
                            } else {
                                activity.hideProgressDialog();
                                MessageDialog messageDialog = new MessageDialog(activity);
                                messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_park_monitor_fail));
                                messageDialog.setSingleButton(activity.getString(R.string.know), null);
                                messageDialog.show();
                            }
                        }
                    });
                    parkingWireStatusRequest.sendQuery();
                } else {
                    setParkingThreshold(v, position);
                }
            } else {
                setParkingThreshold(v, position);
            }
            break;
        case PARK_MONITOR_THRESHOLD_ROUTE:
            activity.hideProgressDialog();
            // A loaded menu with a non-empty collision_detection_enable opens ParkActivity with
            // the version flag. Otherwise SettingParkMonitorThresholdActivity opens without it.
            if (menu != null && !TextUtils.isEmpty(menu.getCollision_detection_enable())) {
                ParkActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            } else {
                SettingParkMonitorThresholdActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu));
            }
            break;
        case BACKSENSORREC: {
            // "0" is sent directly through HisiOptionSetterO.applyOptionP. Any other value first
            // asks QueryBackSensor: true sends the value the same way, and false hides the dialog
            // and shows the back-sensor failure message without sending. Either send stores v as
            // menu.backsensorrec when onResponse arrives.
            if ("0".equals(v)) {
                HisiOptionSetterO hisiOptionSetterO = new HisiOptionSetterO(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean bool) {
                        activity.hideProgressDialog();
                        menu.setBacksensorrec(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    }
                });
                hisiOptionSetterO.applyOptionP(v);
            } else {
                QueryBackSensor queryBackSensor = new QueryBackSensor(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        if (response) {
                            HisiOptionSetterO hisiOptionSetterO = new HisiOptionSetterO(activity, new ResponseCallback2<Boolean>() {
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    activity.hideProgressDialog();
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }

                                @Override
                                public void onResponse(Boolean bool) {
                                    activity.hideProgressDialog();
                                    menu.setBacksensorrec(v);
                                    adapter.notifyItemChanged(position);
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            });
                            hisiOptionSetterO.applyOptionP(v);
                        } else {
                            activity.hideProgressDialog();
                            MessageDialog messageDialog = new MessageDialog(activity);
                            messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_backsensor_fail));
                            messageDialog.setSingleButton(activity.getString(R.string.know), null);
                            messageDialog.show();
                        }

                    }
                });
                queryBackSensor.query();
            }
        }
        break;
        case REARVIEW: {
            // Same query-first pattern as BACKSENSORREC, with SetNightFlag as the sender and
            // menu.rearview as the stored field. A false query result shows the rear-view failure
            // message instead.
            if ("0".equals(v)) {
                SetNightFlag setNightFlag = new SetNightFlag(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        activity.hideProgressDialog();
                        menu.setRearview(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    }
                });
                setNightFlag.send(v);
            } else {
                QueryBackSensor queryBackSensor = new QueryBackSensor(activity, new ResponseCallback2<Boolean>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        activity.hideProgressDialog();
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }

                    @Override
                    public void onResponse(Boolean response) {
                        if (response) {
                            SetNightFlag setNightFlag = new SetNightFlag(activity, new ResponseCallback2<Boolean>() {
                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    activity.hideProgressDialog();
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }

                                @Override
                                public void onResponse(Boolean response) {
                                    activity.hideProgressDialog();
                                    menu.setRearview(v);
                                    adapter.notifyItemChanged(position);
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            });
                            setNightFlag.send(v);
                        } else {
                            activity.hideProgressDialog();
                            MessageDialog messageDialog = new MessageDialog(activity);
                            messageDialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_rearview_fail));
                            messageDialog.setSingleButton(activity.getString(R.string.know), null);
                            messageDialog.show();
                        }

                    }
                });
                queryBackSensor.query();
            }
        }
        break;
        case SPEED_WATERMARK_ROUTE:
            // Two separate checks over name lists that share no entry, so at most one screen
            // opens. The first list opens SettingSpeedPositionWatermarkActivity with the version
            // flag, and the second opens SpeedPositionWatermarkActivity with activity.deviceId.
            if ("Mai1500HisiDashCam".equals(this.activity.getPluginName())
                    || "Mai1500HisiDashCamIntl".equals(this.activity.getPluginName())
                    || "Mai4800HisiDashCam".equals(this.activity.getPluginName())
                    || "Mai4800HisiDashCamIntl".equals(this.activity.getPluginName())
                    || "Mai2200HisiDashCam".equals(this.activity.getPluginName())
                    || "Mai2200HisiDashCamIntl".equals(this.activity.getPluginName())) {
                activity.hideProgressDialog();
                SettingSpeedPositionWatermarkActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            }
            if ("MAI4KHisiDashCam".equals(this.activity.getPluginName())
                    || "Mai16HisDashCam".equals(activity.getPluginName())
                    || "Mai2500HisiDashCamIntl".equals(activity.getPluginName())) {
                activity.hideProgressDialog();
                SpeedPositionWatermarkActivity.launch(activity, activity.deviceId, JSON.toJSONString(this.menu));
            }
            break;
        case DATEFORMAT:
            // SetBooleanCommandFour carries the date format. Success stores v as menu.dateformat
            // and rebinds the whole list with notifyDataSetChanged rather than one row.
            SetBooleanCommandFour dataformatSetter = new SetBooleanCommandFour(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setDateformat(v);
                        adapter.notifyDataSetChanged();
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            dataformatSetter.sendCommandFour(v);
            break;
        case VOICE_CONTROL:
            // SetVoiceFlag carries the voice-control switch, and success stores v as
            // menu.voicecontrolenable.
            final SetVoiceFlag setVoiceFlag = new SetVoiceFlag(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setVoicecontrolenable(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            setVoiceFlag.send(v);
            break;
        case VOICE_CONTROL_ROUTE:
            // The voice-control screen receives the menu snapshot and the version flag.
            activity.hideProgressDialog();
            SettingVoiceControlActivity.launch(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            break;
        case SCREEN_BRIGHTLNESS:
            // SetBooleanCommandTwo carries the screen brightness, and success stores v as
            // menu.lcdbrightness.
            final SetBooleanCommandTwo setBrightenessFlag = new SetBooleanCommandTwo(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setLcdbrightness(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            setBrightenessFlag.sendCommandTwo(v);
            break;
        case SCREEN_SAVER:
            // SetStringFlagRequestB carries the screen-saver time, and success stores v as
            // menu.screensaver_time.
            final SetStringFlagRequestB screeSaverFlag = new SetStringFlagRequestB(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setScreensaver_time(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            screeSaverFlag.sendStringFlag(v);
            break;
        case SPEEDUNIT:
            // HisiCardStateRequest carries the speed unit. Success stores v as menu.speed_unit and
            // rebinds every row.
            HisiCardStateRequest speedUnitSetter = new HisiCardStateRequest(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setSpeed_unit(v);
                        adapter.notifyDataSetChanged();
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            speedUnitSetter.sendCommand(v);
            break;

        case VIDEO_CODE: {
            // Success does not patch menu. Instead, fetchMenu reloads the full menu, so the rows
            // show whatever the camera reports after the change.
            SetRetryingFlag videoformatSetter = new SetRetryingFlag(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        fetchMenu();
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            videoformatSetter.send(v);
        }
        break;
        case VIDEO_CODE_ROUTE: {
            activity.hideProgressDialog();
            SettingVideoCodeActivity.launch(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
        }
        break;
        case VIDEO_RESOLUTION: {
            // menu must be loaded here, because its current videoencode is read to form the pair
            // sent with the new resolution v. On success v is stored as menu.resolution at once,
            // and the full menu is then reloaded.
            SetPairRequest resolutionSetter = new SetPairRequest(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setResolution(v);
                        activity.showSnack(activity.getString(R.string.modify_success));
                        fetchMenu();
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            resolutionSetter.sendPair(menu.getVideoencode(), v);
        }
        break;
        case P1N: {
            // SetBooleanCommandFive carries the P1N switch, and success stores v as
            // menu.p1N0enable.
            SetBooleanCommandFive p1nSetter = new SetBooleanCommandFive(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setP1N0enable(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            p1nSetter.sendCommandFive(v);
        }
        break;
        case P1N_ROUTE: {
            // The P1N screen receives the menu snapshot and the version flag.
            activity.hideProgressDialog();
            SettingP1nActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
        }
        break;
        case WHEELPATH_ENTRANCE: {
            // The wheel-path screen receives the menu without a version flag. This row exists only
            // when addWheelPathMenu found support.
            activity.hideProgressDialog();
            SettingSyncWheelPathActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu));
        }
        break;
        case AR_NAVIGATION:
            // Excluded from the progress dialog at the top, so nothing needs hiding. Opens the
            // helper page for HelperModel.GUIDE_AR_NAV.
            SettingCommonHelperActivity.start(activity, activity.getCurrentDeviceId(), HelperModel.GUIDE_AR_NAV);
            break;
        case FATIGUE_DRIVING:
            // HisiCardValueRequest carries the driving-state warning, and success stores v as
            // menu.car_warning. This row type is added by the advanced-settings constructor.
            HisiCardValueRequest carWarning = new HisiCardValueRequest(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setCar_warning(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            carWarning.sendCommand(v);
            break;
        case GET_LOG: {
            // No dialog is shown yet. requestDeviceLog is the action passed to
            // activity.requestPermissions for WRITE_EXTERNAL_STORAGE, and it shows its own loading
            // dialog when it runs.
            activity.requestPermissions(() -> requestDeviceLog(), null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        break;
        case TURN_ON_OFF_ALERT_ROUTE:
            activity.hideProgressDialog();
            // Opens the on/off alert screen with the menu snapshot.
            TurnOnOffAlertActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            break;
        case TURN_ON_OFF_ALERT:
            // StringFlagRequestL with menu.soundenable is the same request and field as
            // SOUNDENABLE, so both row types change one value. Success rebinds the whole list.
            StringFlagRequestL turnOnOffAlertAction = new StringFlagRequestL(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setSoundenable(v);
                        adapter.notifyDataSetChanged();
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            turnOnOffAlertAction.sendStringFlag(v);
            break;
        case SOUNDENABLE:
            // Same sender, stored field and whole-list refresh as TURN_ON_OFF_ALERT.
            StringFlagRequestL soundenableSetter = new StringFlagRequestL(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setSoundenable(v);
                        adapter.notifyDataSetChanged();
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            soundenableSetter.sendStringFlag(v);
            break;
        case WDR:
            // StringSettingRequest carries the WDR switch, and success stores v as
            // menu.wdr_enable.
            StringSettingRequest hdrSetter = new StringSettingRequest(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setWdr_enable(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            hdrSetter.sendStringSetting(v);
            break;
        case WDR_ROUTE:
        // Both types fall through to the same HDR screen.
        case HDR_ROUTE:
            activity.hideProgressDialog();
            SettingHDRActivity.launch(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            break;
        case VOLUME_ROUTE:
            // The volume, recording, event-detection and monitor-light screens below all receive
            // the menu snapshot and the version flag.
            activity.hideProgressDialog();
            VolumeActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu), DashCamConstants.VersionFlagOneBis);
            break;
        case AUDIO_ROUTE:
            activity.hideProgressDialog();
            SettingRecordActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu), DashCamConstants.VersionFlagOneBis);
            break;
        case EVENT_DETECTION_ROUTE:
            activity.hideProgressDialog();
            SettingEventDetectionActivity.launch(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            break;
        case MONITOR_LIGHT_ROUTE:
            activity.hideProgressDialog();
            SettingMonitorLightActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            break;
        case BUTTON_VOICE:
            // Starts without the shared progress dialog, yet both callbacks still call
            // hideProgressDialog. SetMicFlag carries the key tone, and success stores v as
            // menu.key_volume.
            SetMicFlag buttonSetter = new SetMicFlag(activity, new ResponseCallback2<Boolean>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    activity.hideProgressDialog();
                    activity.showSnack(activity.getString(R.string.modify_fail));
                }

                @Override
                public void onResponse(Boolean bool) {
                    activity.hideProgressDialog();
                    if (bool) {
                        menu.setKey_volume(v);
                        adapter.notifyItemChanged(position);
                        activity.showSnack(activity.getString(R.string.modify_success));
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_fail));
                    }
                }
            });
            buttonSetter.send(v);
            break;
        case VOLTAGE_PROTECT_ROUTE:
            // The voltage-protection, image-style and screen-standby screens below receive the
            // menu snapshot and the version flag.
            activity.hideProgressDialog();
            SetCarBatteryProAct.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            break;
        case IMAGE_FORMATION_STYLE_ROUTE:
            activity.hideProgressDialog();
            SetImageStyleAct.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            break;
        case SCREEN_STANDBY_MODE_ROUTE:
            activity.hideProgressDialog();
            ScreenStandbyModeActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            break;
        case PTZ:
            // Goes through checkAdasBeforeOpen with openBootPositionSetting. When adas_on is "1",
            // a note appears whose setting button opens the ADAS screen instead; otherwise the PTZ
            // screen opens in mode 0. The boot-position label fills the note text.
            activity.hideProgressDialog();
            checkAdasBeforeOpen(this::openBootPositionSetting, activity.getString(com.mibetro.dashcam.R.string.dc_default_boot_position));
            break;
        case PTZ_WATCH:
            // Same gate with openGuardPositionSetting, which opens mode 1, and the guard-position
            // label.
            activity.hideProgressDialog();
            checkAdasBeforeOpen(this::openGuardPositionSetting, activity.getString(com.mibetro.dashcam.R.string.dc_ptz_stop_guard_position));
            break;
        case SATELLITE_POS_STATUS_ROUTE:
            // Satellite status screen with the menu snapshot and the version flag.
            activity.hideProgressDialog();
            SetSatelliteLocateAct.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(this.menu), DashCamConstants.VersionFlagOneBis);
            break;
        // Row types without a case, such as ABOUT, SET_WIFI_PASSPORT and the separators, take no
        // action in this switch.
        default:
            break;
    }
}

    /**
     * Consumer for the PTZ_WATCH gate. True, from the note's setting button, opens the ADAS
     * screen; false, when adas_on is not "1", opens PTZSettingActivity with mode 1.
     */
    private void openGuardPositionSetting(Boolean off) {
        if (off) {
            SettingAdasActivity.launch(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu));
        } else {
            PTZSettingActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu), 1);
        }
    }

    /**
     * Same as openGuardPositionSetting but with PTZ mode 0, used for the PTZ row.
     */
    private void openBootPositionSetting(Boolean off) {
        if (off) {
            SettingAdasActivity.launch(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu));
        } else {
            PTZSettingActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu), 0);
        }
    }

    @Override
    public void onPrepare() {
        // Starts the load chain at attempt 0, following the limit and delay rules in
        // fetchDeviceAttrWithRetry.
        fetchDeviceAttrWithRetry(0);
    }


    /**
     * Replaces any dialog already showing, so only one exists. It is not cancelable, so it stays
     * until dismissLoading runs in a callback.
     */
    public void showLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    /**
     * Attempt counter: counts 0 through 3 each send a request, and count 4 returns at once, so
     * there are at most four attempts one second apart. Trace: failures at 0, 1, 2 and 3 schedule
     * 1, 2, 3 and 4, and 4 stops. A success at any count stops the loop, because nothing more is
     * scheduled.
     */
    public void fetchDeviceAttrWithRetry(int count) {
        if (count > 3) return;
        fetchDeviceAttr(ok -> retryUnlessConnected(count, ok));
    }

    private void retryUnlessConnected(int count, Boolean ok) {
        if (!ok) {
            // Retries are posted on the activity's handler with a 1000 ms delay rather than run at
            // once. A true result does nothing here, because fetchDeviceAttr has already started
            // the Wi-Fi step.
            activity.handler.postDelayed(() -> retryAttempt(count), 1000);
        }
    }

    /**
     * Increments the counter so that the limit in fetchDeviceAttrWithRetry is eventually reached.
     */
    private void retryAttempt(int count) {
        fetchDeviceAttrWithRetry(count + 1);
    }

    @Override
    public void onRefresh() {
        // Resumes the load chain at its first missing piece, in chain order: attributes, then
        // Wi-Fi key, then menu. Each case shows the progress dialog and starts after 400 ms, and
        // every path reaches fetchMenu, which hides it. Example: attributes loaded but wifiKey
        // empty restarts at fetchWifiInfo, which also reloads the menu. With all three present,
        // nothing happens.
        if (deviceAttr == null) {
            activity.showProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchDeviceAttrOnly();
                }
            }, 400);
        } else if (TextUtils.isEmpty(wifiKey)) {
            activity.showProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchWifiInfo();
                }
            }, 400);
        } else if (menu == null) {
            activity.showProgressDialog();
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchMenu();
                }
            }, 400);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_CODE with RESULT_OK and non-null data are used. An IS_REQUEST
        // extra of true asks for a full fetchMenu. Otherwise non-empty "menu" and "deviceAttr"
        // JSON extras replace the stored objects, a missing extra keeps the old one, and the
        // adapter gets the updated trio.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("IS_REQUEST", false)) {
                fetchMenu();
            } else {
                // These locals shadow the fields of the same names, which is why the assignments
                // below go through this.
                String menu = data.getStringExtra("menu");
                String deviceAttr = data.getStringExtra("deviceAttr");
                if (!TextUtils.isEmpty(menu)) {
                    this.menu = JSON.parseObject(menu, HisiMenu.class);
                }
                if (!TextUtils.isEmpty(deviceAttr)) {
                    this.deviceAttr = JSON.parseObject(deviceAttr, HisiDeviceAttr.class);
                }
                adapter.setHisiDataWithAttr(this.menu, this.deviceAttr, wifiKey);
            }
        }
    }

    /**
     * Refresh variant of fetchDeviceAttr with no callback and no retry. It moves on to
     * fetchWifiInfo on error too, so a refresh still reaches fetchMenu when the attribute request
     * fails.
     */
    public void fetchDeviceAttrOnly() {
        new DeviceAttrRequest(activity, new ResponseCallback2<HisiDeviceAttr>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                fetchWifiInfo();
            }

            @Override
            public void onResponse(HisiDeviceAttr hisiDeviceAttr) {
                if (hisiDeviceAttr != null) {
                    deviceAttr = hisiDeviceAttr;
                    fetchWifiInfo();
                }
            }
        }).requestDeviceAttr();
    }

    /**
     * Constructor for the advanced-settings screen. Menu and Wi-Fi key come from that activity
     * instead of a fetch, deviceAttr stays null, and rows are built here rather than in
     * buildSettingMenus. Only the plugin name whose buildSettingMenus branch adds ADVANCED_SETTING
     * gets rows; for any other, the adapter gets the filtered result of an empty list.
     */
    public DeviceSettingPresenter2(AdvancedSettingActivity activity, SettingAdapter adapter) {
        this.activity = activity;
        this.menu = activity.getHisiMenu();
        this.wifiKey = activity.getWifi();
        this.adapter = adapter;
        adapter.setListener(this);
        if ("MAIHisiDashCam2".equals(activity.getPluginName())) {
            menus.add(SettingMenu.BG_LINE);
            menus.add(SettingMenu.WIFI_SETTING); // wifi设置
            menus.add(SettingMenu.BOOT_MUSIC); // 开机音乐
            menus.add(SettingMenu.VIDEO_SETTING); // 视频设置
            menus.add(SettingMenu.GSENSOR); // g-sensor设置
            menus.add(SettingMenu.PARK_MONITOR_THRESHOLD); // 停车碰撞阈值
            menus.add(SettingMenu.PARK_MONITOR_ENTERTIME); // 停车监控进入设置
            menus.add(SettingMenu.TIME_LAPSE);// 延时录影
            menus.add(SettingMenu.WDR); // WDR
            menus.add(SettingMenu.P1N);
            menus.add(SettingMenu.SET_WIFI_PASSPORT); // 设置wifi密码
            menus.add(SettingMenu.FATIGUE_DRIVING); // 驾驶状态检测
        }
        // The filtered list goes to the adapter, while menus keeps every entry for the position
        // lookups in onSettingSelected.
        adapter.setSettingMenus(DashCamUtils.filterSettingMenus(activity, menus));
    }
}
