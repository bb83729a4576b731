/*
 * Drives a dash camera's settings screen over the device's BLE client. It reads the setting menus,
 * merges them into a HisiMenu and HisiDeviceAttr pair, and hands that pair to the SettingAdapter
 * that renders the rows. A load runs from onRefresh through requestDeviceInfo and fetchMenus into
 * applyMenuResult, which also rebuilds the row list and hides the progress dialog. Taps arrive in
 * onSettingSelected, which either opens a sub-screen with the menu serialized as JSON, or sends
 * one menu set request and updates the cached value when the device replies with result code 0.
 * The menu, deviceAttr and menuItems fields are shared state: the load path writes them, and the
 * click and activity-result paths read them.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.ble.BleDeviceManager;
import com.mibetro.dashcam.ble.BleDeviceModel;
import com.mibetro.dashcam.ble.DashcamPacketCallback;
import com.mibetro.dashcam.constants.DashCamConstants;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.model.HelperModel;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.protobuf.nano.DashcamProtos;
import com.mibetro.dashcam.protobuf.nano.SettingMenuProtos;
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos;
import com.mibetro.dashcam.protobuf.nano.WwanProtos;
import com.mibetro.dashcam.ui.activity.TimeZoneActivity;
import com.mibetro.dashcam.ui.activity.menusetting.base.BleSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.old.hisi.ParkMonitorSettingActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.GsensorActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ParkActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.ScreenStandbyModeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetCarBatteryProAct;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SetSatelliteLocateAct;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingCloudElectronicDogActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingCommonHelperActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingHDRActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingP1nActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingParkMonitorEnterTimeActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingRecordActivity;
import com.mibetro.dashcam.ui.activity.menusetting.redesign.SettingSpeedPositionWatermarkActivity;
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
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.google.protobuf.nano.MessageNano;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BleSettingPresenterImpl implements SettingPresenterBase, SettingAdapter.OnSettingClickListener {

    private static final String TAG = "BleSettingPresenterImpl";

    /**
     * Resolved once in the constructor from the device manager, keyed by the device id and its
     * stored database record. Every request in this class goes through its BLE client, always with
     * 2 as the first send argument.
     */
    private final BleDeviceModel bleConnection;

    /**
     * Device menu values as last read from or set on the device. Null until the first successful
     * menu load or an activity result carrying a menu extra; after that it is reused, not
     * recreated, by later loads.
     */
    private HisiMenu menu;
    /**
     * Device attributes such as software version, name, channel and time, created lazily by
     * applyMenuResult. While it is null, onRefresh starts the full load from requestDeviceInfo.
     */
    private HisiDeviceAttr deviceAttr;
    private String deviceId;

    /**
     * Host screen: supplies the progress dialog, snacks, plugin name, channel, device id and
     * sub-screen launching, and is finished after a successful factory reset.
     */
    private BleSettingActivity activity;
    /**
     * Row renderer: gets the initial row list in the constructor and the menu/deviceAttr pair
     * after every load or applied activity result.
     */
    private SettingAdapter adapter;
    /**
     * Unfiltered row list, rebuilt in place by buildMenuList. onSettingSelected takes a tapped
     * item's position from this list for notifyItemChanged.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();

    /**
     * Request code checked by onActivityResult. Results started with any other code are ignored.
     * The park monitoring screen is started with the literal 1, which equals this value, so its
     * result is handled too.
     */
    private static final int REQUEST_MENU = 1;

    /**
     * Held from the requestDeviceInfo reply until applyMenuResult has a deviceAttr to copy its 4G
     * channel and version into.
     */
    private WwanProtos.Wwan.DeviceInfo wwanDeviceInfo;
    /**
     * Separate blocking dialog used only around SD formatting, distinct from the activity's own
     * progress dialog. showLoading and dismissLoading keep at most one instance of it alive.
     */
    ProgressDialog loadingDialog;

    /**
     * Registers itself as the adapter's click listener and installs the initial rows before any
     * device data exists. deviceAttr is still null at this point, so buildMenuList omits the
     * GPS-dependent wheel path row. The BLE connection is resolved afterwards, and nothing is sent
     * until onRefresh runs.
     */
    public BleSettingPresenterImpl(BleSettingActivity activity, SettingAdapter adapter,
                                   String deviceId) {
        this.activity = activity;
        this.adapter = adapter;
        adapter.setListener(this);
        adapter.setSettingMenus(buildMenuList());
        this.bleConnection = BleDeviceManager.getInstance().getOrUpdateDevice(deviceId,
                DeviceDatabase.getInstance(activity).getDeviceById(deviceId));
    }

    /**
     * Encodes a protobuf on/off flag in the string form HisiMenu stores: true becomes "1" and
     * false becomes "0".
     */
    private String toSwitchValue(boolean on) {
        return on ? "1" : "0";
    }

    /**
     * Sets four fields that the mid switch in applyMenuResult never touches to "#" so they are not
     * left null. It runs after the mapping on every load, so whatever those fields held before is
     * overwritten.
     */
    private void fillPlaceholders() {
        menu.setMotor_boot_position("#");
        menu.setMotor_parking_position("#");
        menu.setAdas_on("#");
        menu.setSupport_device_log("#");
    }

    /**
     * First step of the initial load. On success it stores the wwan device info if the response
     * carries it, then continues to fetchMenus and keeps the progress dialog open. Without that
     * info the menus are still requested.
     */
    private void requestDeviceInfo() {
        activity.showProgressDialog();
        DashcamProtos.DashcamPacket packet = new DashcamProtos.DashcamPacket();
        packet.type = 2;
        packet.id = 0;
        // The failure callback only hides the dialog, so the chain stops there and fetchMenus is
        // not called when this request fails.
        bleConnection.getBleClient().send(2, MessageNano.toByteArray(packet), true,
                new DashcamPacketCallback(packet.type, packet.id) {

                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket packet) {
                        activity.hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket packet) {
                        if (packet.getWwan() != null && packet.getWwan().getDeviceInfo() != null) {
                            // Kept in a field because deviceAttr may not exist yet at this point;
                            // applyWwanInfo copies it over once the menus have been parsed.
                            wwanDeviceInfo = packet.getWwan().getDeviceInfo();
                            fetchMenus();
                        } else {
                            fetchMenus();
                        }
                    }
                });
    }

    /**
     * Null-safe check that a reply carries a setting-menu result. Short-circuiting stops at the
     * first missing level, so a null packet or a packet without a menu returns false instead of
     * throwing.
     */
    private boolean hasSettingMenuResult(DashcamProtos.DashcamPacket packet) {
        return packet != null &&
                packet.getSettingMenu() != null &&
                packet.getSettingMenu().getResult() != null;
    }

    private void addWheelPathMenu(int gpsDataVersion) {
        if (!BaseApplication.fromContext(activity).isSupportedPlatform("wheel-path")) return;
        if (!activity.getDashCam().supportOfflineWheelPath()) return;
        if (gpsDataVersion <= 0) return;
        menuItems.add(SettingMenu.WHEELPATH_ENTRANCE);
    }

    /**
     * True only for the exact basic plugin name. The international plugin also gets the shared
     * menu block but is not basic here, so it keeps the rows this check hides and does not get the
     * electronic dog row.
     */
    private boolean isHisiBasicModel() {
        return "Mai2200HisiDashCam".equals(activity.getPluginName());
    }

    /**
     * Callback of the getAllMenu request: parses the menus on success and reports the result to
     * the emitter.
     */
    static class FetchAllMenusCallback extends DashcamPacketCallback {

        /**
         * Explicit back reference, needed because the class is static. It is used to reach the
         * activity's progress dialog, hasSettingMenuResult and applyMenuResult.
         */
        private BleSettingPresenterImpl mPresenter;

        /**
         * Emitter of the Observable built in fetchAllMenus. It receives true, false or an error
         * for the reply.
         */
        private ObservableEmitter mEmitter;

        public FetchAllMenusCallback(BleSettingPresenterImpl presenter, int type, int id,
                                     ObservableEmitter emitter) {
            super(type, id);
            mPresenter = presenter;
            mEmitter = emitter;
        }

        /**
         * Hides the progress dialog before signalling the error, because the subscriber in the
         * resolution flow only shows a snack on error.
         */
        @Override
        public void onFailure(int errorCode,
                              DashcamProtos.DashcamPacket response) {
            mPresenter.activity.hideProgressDialog();
            mEmitter.onError(new Exception("BleSettingPresenterImpl : ble request getAllMenu -------Error code "
                    + errorCode));
        }

        /**
         * On a usable result, applyMenuResult hides the progress dialog itself and then true is
         * emitted. Otherwise the dialog is hidden here and false is emitted, so every reply closes
         * the dialog.
         */
        @Override
        public void onSuccess(DashcamProtos.DashcamPacket response) {
            if (mPresenter.hasSettingMenuResult(response)) {
                mPresenter.applyMenuResult(response.getSettingMenu().getResult().menus.list);
                mEmitter.onNext(true);
            } else {
                mPresenter.activity.hideProgressDialog();
                mEmitter.onNext(false);
            }
        }
    }

    /**
     * Sends the prepared get-all-menus packet with a callback bound to the emitter. The throws
     * clause lets it be called directly from the Observable.create lambda.
     */
    private void sendMenuRequest(DashcamProtos.DashcamPacket packet,
                                 ObservableEmitter emitter) throws Exception {
        bleConnection.getBleClient().send(2,
                MessageNano.toByteArray(packet), true,
                new FetchAllMenusCallback(this, packet.type, packet.id, emitter));
    }

    /**
     * Rebuilds menuItems from scratch and returns it passed through
     * DashCamUtils.filterSettingMenus. Only the two plugin names in the condition get grouped
     * rows; any other plugin ends with just the leading BG_LINE. Within the block each group is a
     * header, its entries, then GROUP_DIVIDER, and the list ends with six BG_LINE spacer rows.
     */
    private List<SettingMenu> buildMenuList() {
        // Clearing first means repeated calls replace the rows instead of appending a second copy.
        menuItems.clear();
        menuItems.add(SettingMenu.BG_LINE);
        // False while deviceAttr is null, which is always the case for the constructor call. The
        // wheel path entry can therefore appear only after applyMenuResult has created deviceAttr
        // and rebuilt the list.
        boolean isGpsDataSupported = deviceAttr != null && deviceAttr.hasGpsData();

        //对于mai22的菜单
        if ("Mai2200HisiDashCam".equals(activity.getPluginName())
                || "Mai2200HisiDashCamIntl".equals(activity.getPluginName())) {

            // 视频
            menuItems.add(SettingMenu.GROUP_VIDEO);
            menuItems.add(SettingMenu.VIDEO_CODE_ROUTE);
            menuItems.add(SettingMenu.VIDEO_RESOLUTION);
            menuItems.add(SettingMenu.RECORD_TIME);
            menuItems.add(SettingMenu.HDR_ROUTE);
            menuItems.add(SettingMenu.SPEED_WATERMARK_ROUTE);
            // p1n 和70mai logo 只在非 Mai2200HisiDashCam 机型显示
            if (!isHisiBasicModel()) {
                menuItems.add(SettingMenu.LOGO_WATER_MARK);
                menuItems.add(SettingMenu.P1N_ROUTE);
            }
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            // 云台，云台围观
            menuItems.add(SettingMenu.GROUP_CPT);
            menuItems.add(SettingMenu.PTZ);
            menuItems.add(SettingMenu.PTZ_WATCH);

            menuItems.add(SettingMenu.GROUP_DIVIDER);

            //停车守护
            menuItems.add(SettingMenu.GROUP_PARK_GUARD);

            menuItems.add(SettingMenu.PARK_MONITOR_THRESHOLD_ROUTE);
            menuItems.add(SettingMenu.EVENT_DETECTION_ROUTE);
            menuItems.add(SettingMenu.MONITOR_LIGHT_ROUTE);
            menuItems.add(SettingMenu.TIME_LAPSE_ROUTE);
            menuItems.add(SettingMenu.VOLTAGE_PROTECT_ROUTE);
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            // 智能驾驶，gsensor ， 电子狗，adas，语音控制
            menuItems.add(SettingMenu.GROUP_SMART_DRIVE);
            menuItems.add(SettingMenu.GSENSOR_ROUTE);
            // Inverse of the surrounding checks: the electronic dog row is added only for the
            // basic plugin.
            if (isHisiBasicModel()) {
                menuItems.add(SettingMenu.ELECTRONIC_DOG);
            }

            menuItems.add(SettingMenu.ADAS);

            menuItems.add(SettingMenu.VOICE_CONTROL_ROUTE);
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            //声音，语音播放，开机音，音量，录音，按键音
            menuItems.add(SettingMenu.GROUP_SOUND);
            // Voice language, date format, speed unit, logo watermark and the P1N row are all left
            // out for the basic plugin.
            if (!isHisiBasicModel()) {
                menuItems.add(SettingMenu.VOICE_LANGUAGE);
            }
            menuItems.add(SettingMenu.TURN_ON_OFF_ALERT);
            menuItems.add(SettingMenu.VOLUME_ROUTE);
            menuItems.add(SettingMenu.AUDIO_ROUTE);
            menuItems.add(SettingMenu.BUTTON_VOICE);
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            //系统设置
            menuItems.add(SettingMenu.GROUP_SYSTEM);
            //屏幕待机模式入口
            menuItems.add(SettingMenu.SCREEN_STANDBY_MODE_ROUTE);
            // 停车监控时间入口
            menuItems.add(SettingMenu.PARK_MONITOR_ENTERTIME_ROUTE);
            // wifi热点配置入口
            menuItems.add(SettingMenu.WIFI_SETTING_ROUTE);
            // 系统时间配置入口
            menuItems.add(SettingMenu.SYSTEMTIME_ROUTE);
            if (!isHisiBasicModel()) {
                //日期显示
                menuItems.add(SettingMenu.DATEFORMAT);
                //速度单位
                menuItems.add(SettingMenu.SPEEDUNIT);
            }
            //关于
            menuItems.add(SettingMenu.ABOUT);
            //定位状态信息
            menuItems.add(SettingMenu.SATELLITE_POS_STATUS_ROUTE);
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            //数据专区
            menuItems.add(SettingMenu.GROUP_DATA);
            // Example: on a rebuild after a load where deviceAttr reports GPS data, the data group
            // holds WHEELPATH_ENTRANCE and then GET_LOG; otherwise it holds only GET_LOG.
            if (isGpsDataSupported) {
                menuItems.add(SettingMenu.WHEELPATH_ENTRANCE);
            }
            menuItems.add(SettingMenu.GET_LOG);
            menuItems.add(SettingMenu.GROUP_DIVIDER);

            //重置设置
            menuItems.add(SettingMenu.GROUP_RESET_DEVICE);
            //格式化sd
            menuItems.add(SettingMenu.SD_FORMAT);
            //恢复出厂设置
            menuItems.add(SettingMenu.RESET);
            //占位行
            menuItems.add(SettingMenu.BG_LINE);
            //占位行
            menuItems.add(SettingMenu.BG_LINE);
            //占位行
            menuItems.add(SettingMenu.BG_LINE);
            //占位行
            menuItems.add(SettingMenu.BG_LINE);
            //占位行
            menuItems.add(SettingMenu.BG_LINE);
            //占位行
            menuItems.add(SettingMenu.BG_LINE);
        }

        // 过滤掉不适用的菜单项
        return DashCamUtils.filterSettingMenus(activity, menuItems);
    }

    /**
     * Does nothing until the wwan info has arrived. It relies on deviceAttr being non-null, which
     * holds when called from applyMenuResult after its lazy creation.
     */
    private void applyWwanInfo() {
        if (wwanDeviceInfo != null) {
            deviceAttr.setmBle4gChannel(wwanDeviceInfo.channel4G);
            deviceAttr.setmBle4gVersion(wwanDeviceInfo.version4G);
        }
    }

    /**
     * Merges one menus array from the device into the cached menu and deviceAttr. Existing objects
     * are reused, so values absent from this reply survive from earlier loads or activity results.
     * After the mapping it fills placeholders, uploads enabled settings, rebuilds menuItems,
     * applies the wwan info, pushes both objects to the adapter and hides the progress dialog.
     * Both the callback load path and the Observable path end here.
     */
    private void applyMenuResult(SettingMenuProtos.SettingMenu.Menu[] menus) {
        if (menu == null) {
            menu = new HisiMenu();
        }
        if (deviceAttr == null) {
            deviceAttr = new HisiDeviceAttr();
        }
        // An empty array skips the loop but still runs every step after it. When the same mid
        // appears twice, the later entry overwrites the earlier one.
        for (SettingMenuProtos.SettingMenu.Menu menuInfo : menus) {
            // Each mid selects exactly one typed getter on the entry. Numbers are converted with
            // String.valueOf and flags with toSwitchValue, because HisiMenu stores string values.
            switch (menuInfo.mid) {
                case 0:
                    menu.setVideoencode(menuInfo.getVideoEnc().s);
                    break;
                case 1:
                    menu.setResolution(menuInfo.getVideoRes().s);
                    break;
                case 6:
                    // Example: a parking collision switch with onoff true stores "1" in
                    // collision_detection_enable, and one with onoff false stores "0".
                    menu.setCollision_detection_enable(toSwitchValue(menuInfo.getParkingCollisionSwitch().onoff));
                    break;
                case 7:
                    menu.setCollision_detection_sens(String.valueOf(menuInfo.getParkingCollisionSensitivity().level));
                    break;
                case 8:
                    menu.setCollision_response_strategy(String.valueOf(menuInfo.getParkingCollisionReactTime().minutes));
                    break;

                case 52:
                    menu.setScreenautosleep_time(String.valueOf(menuInfo.getSysScreenAutoSleepTime().time));
                    break;
                case 9:
                    menu.setParking_activity_enable(toSwitchValue(menuInfo.getParkingActivityDetectSiwtch().onoff));
                    break;

                case 10:
                    menu.setParking_light_enable(toSwitchValue(menuInfo.getParkingLedLightEffectSwitch().onoff));
                    break;
                case 23:
                    menu.setParking_entertime(String.valueOf(menuInfo.getSysNoMoveAutoShutdownTimer().minutes));
                    break;
                case 4:
                    menu.setWatermark_on(toSwitchValue(menuInfo.getVideoWatermarkSwitch().onoff));
                    break;
                case 11:
                    menu.setLapserec_on(toSwitchValue(menuInfo.getParkingTimeLapseSwitch().onoff));
                    break;
                case 2:
                    menu.setSplittime(String.valueOf(menuInfo.getVideoSplitTime().seconds));
                    break;
                case 31:
                    menu.setNetworktime_enable(toSwitchValue(menuInfo.getSysTimeSyncWithNetworkSwitch().onoff));
                    break;
                case 30:
                    menu.setGpstime_enable(toSwitchValue(menuInfo.getSysTimeSyncWithGpsSwitch().onoff));
                    break;
                case 12:
                    menu.setEmergency_video_enable(toSwitchValue(menuInfo.getSmartgoEmerRecordSwitch().onoff));
                    break;
                case 13:
                    menu.setEmergency_video_sens(String.valueOf(menuInfo.getSmartgoEmerRecordCollisionSensitivity().sens));
                    break;
                case 54:
                    menu.setParking_activity_sens(String.valueOf(menuInfo.getParkingActivityDetectSensitivity().level));
                    break;
                case 14:
                    menu.setEdog_on(toSwitchValue(menuInfo.getSmartgoEdogSwitch().onoff));
                    break;
                case 15:
                    menu.setVoicecontrolenable(toSwitchValue(menuInfo.getSmartgoVoiceControlSwitch().onoff));
                    break;
                case 73:
                    menu.setVoicecontrollanguage_default(menuInfo.getSmartgoVoiceControlLanguage().s);
                    break;
                case 41:
                    // This mid writes to deviceAttr instead of menu, as do the software version,
                    // software date, name and channel cases.
                    String version = String.valueOf(menuInfo.getSysDeviceGpsDataVersion().version);
                    deviceAttr.setGpsdataversion(version);
                    break;
                case 18:
                    menu.setVolum_mute_enable(toSwitchValue(menuInfo.getSoundSpeakerMute().onoff));
                    break;
                case 19:
                    menu.setVolume_level(String.valueOf(menuInfo.getSoundSpeakerVolumeLevel().level));
                    break;
                case 20:
                    menu.setAudioin_mute(toSwitchValue(menuInfo.getSoundRecordVoiceSwitch().onoff));
                    break;
                case 21:
                    menu.setScreenoff_type(String.valueOf(menuInfo.getSysScreenOffMode().mode));
                    break;
                case 35:
                    menu.setSpeed_unit(String.valueOf(menuInfo.getSysSpeedUnit().v));
                    break;
                case 24:
                    menu.setWifibootenable(toSwitchValue(menuInfo.getSysWifiApAutoBootSwitch().onoff));
                    break;
                case 25:
                    menu.setBleWifiPwd(String.valueOf(menuInfo.getSysWifiApPasswd().s));
                    break;
                case 32:
                    // The same system time value goes to both menu and deviceAttr, so each object
                    // serialized for a sub-screen carries it.
                    menu.setSystime(menuInfo.getSysTime().v);
                    deviceAttr.setDevts(menuInfo.getSysTime().v);
                    break;
                case 34:
                    menu.setDateformat(String.valueOf(menuInfo.getSysTimeDateFormat().v));
                    break;
                case 37:
                    deviceAttr.setSoftversion(menuInfo.getSysDeviceSoftwareVer().ver);
                    break;
                case 38:
                    deviceAttr.setSoftversion_date(menuInfo.getSysDeviceSoftwareDate().date);
                    break;
                case 36:
                    deviceAttr.setName(menuInfo.getSysDeviceName().s);
                    break;
                case 39:
                    // The channel arrives as a string and is parsed to a long; a non-numeric value
                    // makes Long.parseLong throw NumberFormatException out of this method.
                    deviceAttr.setDevchannel(Long.parseLong(menuInfo.getSysDeviceChannel().channel));
                    break;
                case 3:
                    menu.setWdr_enable(toSwitchValue(menuInfo.getVideoHdrSiwtch().onoff));
                    break;
                case 5:
                    menu.setP1N0enable(String.valueOf(menuInfo.getVideoAntiFlicker().type));
                    break;
                case 16:
                    menu.setLanguage_default(menuInfo.getSoundPlaybackLanguage().s);
                    break;
                case 44:
                    menu.setLanguage_support(menuInfo.getSoundPlaybackLanguageSupported().languags);
                    break;
                case 45:
                    menu.setEdog_photo_enable(toSwitchValue(menuInfo.getSmartgoEdogPhotoSwitch().onoff));
                    break;
                case 46:
                    menu.setEdog_ratelimit_enable(toSwitchValue(menuInfo.getSmartgoEdogRatelimitSwitch().onoff));
                    break;
                case 47:
                    menu.setEdog_roadconditions_enable(toSwitchValue(menuInfo.getSmartgoEdogRoadconditionsSwitch().onoff));
                    break;
                case 74:
                    menu.setVoicecontrollanguage_support(menuInfo.getSmartgoVoiceControlLanguageSupport().languags);
                    break;
                case 17:
                    // The power on/off tone is read from the first list entry only. The set path
                    // in onSettingSelected writes two entries that carry the same on/off value.
                    menu.setSoundenable(toSwitchValue(menuInfo.getSoundPowerOnoffToneSwitch().list[0].onoff));
                    break;
                case 48:
                    menu.setEdog_auth(toSwitchValue(menuInfo.getSmartgoDataCollectAuthSwitch().onoff));
                    break;
                case 49:
                    menu.setLogoshowenable(toSwitchValue(menuInfo.getVideo70MaiLogo().onoff));
                    break;
                case 43:
                    // The non-static inner classes need an enclosing HisiMenu instance, so fresh
                    // HisiMenu objects serve only as outers. The built video format is attached to
                    // the cached menu below.
                    HisiMenu.VideoFormat video_format = new HisiMenu().new VideoFormat();
                    HisiMenu.VideoFormat.Front front = new HisiMenu().new VideoFormat().new Front();
                    video_format.setFront(front);
                    SettingMenuProtos.SettingMenu.CameraVideoInfo.List cameraVideoFormatList = menuInfo.getCameraVideoInfo();
                    SettingMenuProtos.SettingMenu.CameraVideoInfo[] cameraVideoFormatInfos = cameraVideoFormatList.list;
                    for (SettingMenuProtos.SettingMenu.CameraVideoInfo cameraVideoInfo : cameraVideoFormatInfos) {
                        int camid = cameraVideoInfo.camid;
                        // Only camera id 0 is mapped. Entries for other camera ids are skipped and
                        // leave front unchanged.
                        switch (camid) {
                            // 前摄像头
                            case 0:

                                SettingMenuProtos.SettingMenu.VideoEncoderResolution.List videoEncoderResolutionList = cameraVideoInfo.resolutions;
                                SettingMenuProtos.SettingMenu.VideoEncoderResolution[] videoEncoderResolutionInfos = videoEncoderResolutionList.list;

                                for (SettingMenuProtos.SettingMenu.VideoEncoderResolution videoEncoderResolutionInfo : videoEncoderResolutionInfos) {
                                    String founctionMethodName = videoEncoderResolutionInfo.encoder;
                                    // Encoder names are matched exactly: names other than h264 or
                                    // hevc are ignored, and if the same encoder appears twice its
                                    // last resolution list wins.
                                    if ("h264".equals(founctionMethodName)) {
                                        front.setH264(videoEncoderResolutionInfo.resolutions);
                                    }
                                    if ("hevc".equals(founctionMethodName)) {
                                        front.setHevc(videoEncoderResolutionInfo.resolutions);
                                    }
                                }
                                break;
                        }
                    }
                    // Replaces the whole video format each time this mid arrives, so resolution
                    // lists from a previous load are not kept.
                    menu.setVideo_format(video_format);
                    break;
                case 50:
                    menu.setKey_volume(toSwitchValue(menuInfo.getSoundKeyToneSwitch().onoff));
                    break;
                case 51:
                    menu.setVoltage_threshold(String.valueOf(menuInfo.getParkingVolProtectionThreshold().v));
                    break;

                case 53: {
                    SettingMenuProtos.SettingMenu.SysSatelitePositionInfo sysSatelitePositionInfo = menuInfo.getSysSatelitePositionStatus();
                    menu.setSatelite_position_status(String.valueOf(sysSatelitePositionInfo.status));
                    break;
                }
                // Any mid without a case is ignored and leaves the cached values untouched.
                default:
                    break;
            }
        }
        fillPlaceholders();
        // Reports the freshly merged menu and deviceAttr together with the activity's channel.
        DashCamUtils.uploadEnabledSettings(activity, activity.getChannel(), menu, deviceAttr);

        // Rebuilds menuItems now that deviceAttr exists. This lets the GPS check add the wheel
        // path row, and positions looked up in onSettingSelected follow the new list.
        buildMenuList();
        applyWwanInfo();
        //更新adapter
        adapter.setHisiDataWithAttr(menu, deviceAttr, deviceId);
        // Closes the dialog opened by requestDeviceInfo, fetchMenus or fetchAllMenus; this is the
        // success end of every load.
        activity.hideProgressDialog();
    }

    /**
     * Handles a tap on a row, where code is the value chosen in that row as a string. Navigation
     * rows hide the progress dialog and start a sub-screen with a JSON snapshot of menu. Set rows
     * send one MenuSetRequest and hide the dialog in the callback. PTZ only hides the dialog
     * again.
     */
    @Override
    public void onSettingSelected(String code, SettingMenu menuType) {
        // Progress is shown up front for every row except these four. The SD format branch uses
        // its own loading dialog instead, and AR navigation opens a helper screen without any
        // dialog.
        if (menuType != SettingMenu.SD_FORMAT && menuType != SettingMenu.ADVANCED_SETTING
                && menuType != SettingMenu.GET_LOG && menuType != SettingMenu.AR_NAVIGATION) {
            activity.showProgressDialog();
        }
        // Position of the tapped row in menuItems, captured before any request so an asynchronous
        // callback can refresh just that row.
        int pos = menuItems.indexOf(menuType);
        switch (menuType) {
            case AR_NAVIGATION:
                // ar导航跳转到helper
                SettingCommonHelperActivity.start(activity, activity.getCurrentDeviceId(),
                        HelperModel.GUIDE_AR_NAV);
                break;
            // No request or screen follows; the branch only closes the dialog opened above.
            case PTZ:
                activity.hideProgressDialog();
                break;
            case WIFI_SETTING_ROUTE:
                activity.hideProgressDialog();
                // The sub-screen gets a JSON snapshot of menu. Changes made there reach this
                // presenter only through onActivityResult, and only when a result arrives under
                // REQUEST_MENU.
                SettingWifiActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu),
                        DashCamConstants.VersionFlagTwoBis);
                break;
            case AUDIO_ROUTE:
                activity.hideProgressDialog();
                SettingRecordActivity.start(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            case SCREEN_POWER_DOWN_TIME:
                // Builds the set request for mid 52 with the chosen sleep time. newMenuSetRequest
                // supplies the request object, and buildSetPacket wraps it into the packet that is
                // sent.
                SettingMenuProtos.SettingMenu.SysScreenSleepTime data = new SettingMenuProtos.SettingMenu.SysScreenSleepTime();
                // code must be a decimal integer string here; otherwise Integer.parseInt throws
                // NumberFormatException before anything is sent. The same holds for the split
                // time, date format and speed unit branches.
                data.time = Integer.parseInt(code);
                SettingMenuProtos.SettingMenu.MenuSetRequest settingsValues = DashCamUtils.newMenuSetRequest();
                settingsValues.menu.mid = 52;
                settingsValues.menu.setSysScreenAutoSleepTime(data);
                DashcamProtos.DashcamPacket packet = DashCamUtils.buildSetPacket(settingsValues);
                bleConnection.getBleClient().send(2, MessageNano.toByteArray(packet), true,
                        new DashcamPacketCallback(packet.type, packet.id) {

                            @Override
                            public void onFailure(int errorCode,
                                                  DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                activity.showSnack(
                                        activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onSuccess(DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                // A result code of 0 counts as success. Only then is the local
                                // menu updated to the requested value, so the row reflects the
                                // device without a full reload.
                                if (response.getSettingMenu().getResult().code == 0) {
                                    menu.setScreenautosleep_time(code);
                                    // Refreshes only the tapped row, using the position captured
                                    // before the send.
                                    adapter.notifyItemChanged(pos);
                                    activity.showSnack(
                                            activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(
                                            activity.getString(R.string.modify_fail));
                                }

                            }
                        });

                break;
            case SYSTEMTIME_ROUTE:
                activity.hideProgressDialog();
                SettingSystemTimeActivity.start(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), JSON.toJSONString(deviceAttr),
                        DashCamConstants.VersionFlagTwoBis);
                break;
            case GSENSOR_ROUTE:
                activity.hideProgressDialog();
                GsensorActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu),
                        DashCamConstants.VersionFlagTwoBis);
                break;
            case TIME_LAPSE_ROUTE:
                activity.hideProgressDialog();
                SettingTimeLapseActivity.start(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            case SD_FORMAT:
                activity.hideProgressDialog();
                // Shows the separate, non-cancelable loading dialog with the formatting message.
                // The screen is kept awake until either callback clears that flag.
                showLoading(DashCamUtils.getFormattingMessage(activity));
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                DashcamProtos.DashcamPacket p36 = new DashcamProtos.DashcamPacket();
                p36.type = 4;
                p36.id = 4;
                p36.setSystemSetting(new SystemSettingProtos.SystemSetting());
                // Uses the timeout-taking send with 90000 as its last argument, the larger of the
                // two timeouts in this class; the resolution change uses 10000.
                bleConnection.getBleClient().sendWithTimeout(2, MessageNano.toByteArray(p36), true, new DashcamPacketCallback(p36.type, p36.id) {

                    @Override
                    public void onFailure(int errorCode, DashcamProtos.DashcamPacket response) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);

                        // Formatting failure is shown in a modal dialog with a single acknowledge
                        // button instead of a snack.
                        final MessageDialog dialog = new MessageDialog(
                                activity);
                        dialog.setMessage(activity.getString(com.mibetro.dashcam.R.string.dc_sd_format_fail));
                        dialog.setSingleButton(activity.getString(R.string.know), null);
                        dialog.show();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        dismissLoading();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);

                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_sd_format_success));
                    }
                }, 90000);
                break;
            case RESET:
                // The progress dialog is already showing from the top of the method, and both
                // callbacks hide it and clear keep-screen-on. The third send argument is false
                // here, unlike every other request in this class.
                activity.getWindow().getDecorView().setKeepScreenOn(true);
                DashcamProtos.DashcamPacket resetPacket = new DashcamProtos.DashcamPacket();
                resetPacket.type = 4;
                resetPacket.id = 5;
                resetPacket.setSystemSetting(new SystemSettingProtos.SystemSetting());
                bleConnection.getBleClient().send(2, MessageNano.toByteArray(resetPacket), false, new DashcamPacketCallback(resetPacket.type, resetPacket.id) {

                    @Override
                    public void onFailure(int errorCode, DashcamProtos.DashcamPacket response) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);

                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_error));
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket response) {
                        activity.hideProgressDialog();
                        activity.getWindow().getDecorView().setKeepScreenOn(false);

                        activity.showSnack(activity.getString(com.mibetro.dashcam.R.string.dc_set_factory_reset_success));
                        // Closes the settings screen only after a successful reset reply; on
                        // failure the user stays on this screen.
                        activity.finish();
                    }
                });
                break;
            case PARK_MONITORING://停车监控
                activity.hideProgressDialog();
                // Started with the literal request code 1, which equals REQUEST_MENU, so its
                // result is applied by onActivityResult.
                Intent parkIntent = activity.createDeviceIntent(ParkMonitorSettingActivity.class);
                parkIntent.putExtra("menu", JSON.toJSONString(menu));
                activity.startActivityForResult(parkIntent, 1);
                break;
            case ELECTRONIC_DOG://云端电子狗
                activity.hideProgressDialog();
                SettingCloudElectronicDogActivity.start(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis,
                        JSON.toJSONString(deviceAttr));
                break;
            case VOICE_CONTROL_ROUTE:
                activity.hideProgressDialog();
                SettingVoiceControlActivity.launch(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            case P1N_ROUTE:
                activity.hideProgressDialog();
                SettingP1nActivity.start(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            case RECORD_TIME:
                SettingMenuProtos.SettingMenu.VideoSplitTime splitTimeData = new SettingMenuProtos.SettingMenu.VideoSplitTime();
                splitTimeData.seconds = Integer.parseInt(code);

                SettingMenuProtos.SettingMenu.MenuSetRequest splitTimeSettingsValues = DashCamUtils.newMenuSetRequest();

                splitTimeSettingsValues.menu.mid = 2;
                splitTimeSettingsValues.menu.setVideoSplitTime(splitTimeData);

                DashcamProtos.DashcamPacket splitTimePacket = DashCamUtils.buildSetPacket(splitTimeSettingsValues);

                bleConnection.getBleClient().send(2, MessageNano.toByteArray(splitTimePacket), true,
                        new DashcamPacketCallback(splitTimePacket.type, splitTimePacket.id) {

                            @Override
                            public void onFailure(int errorCode, DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                activity.showSnack(activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onSuccess(DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                // On success the split time is stored as the original code string,
                                // and the whole list is redrawn instead of only the tapped row.
                                if (response.getSettingMenu().getResult().code == 0) {
                                    menu.setSplittime(code);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(activity.getString(R.string.modify_fail));
                                }
                            }
                        });

                break;
            case PARK_MONITOR_THRESHOLD_ROUTE:
                activity.hideProgressDialog();
                ParkActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu),
                        DashCamConstants.VersionFlagTwoBis);
                break;
            case PARK_MONITOR_ENTERTIME_ROUTE:
                activity.hideProgressDialog();
                SettingParkMonitorEnterTimeActivity.start(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            case WDR_ROUTE:
            case HDR_ROUTE:
                activity.hideProgressDialog();
                SettingHDRActivity.launch(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            // The dialog is hidden before sending and hidden again in either callback. On success,
            // fetchMenus reopens it and reloads every menu from the device instead of patching one
            // field.
            case VOICE_LANGUAGE:
                activity.hideProgressDialog();
                SettingMenuProtos.SettingMenu.SoundPlaybackLanguage languageData = new SettingMenuProtos.SettingMenu.SoundPlaybackLanguage();
                languageData.s = code;
                SettingMenuProtos.SettingMenu.MenuSetRequest languageValues = DashCamUtils.newMenuSetRequest();
                languageValues.menu.mid = 16;
                languageValues.menu.setSoundPlaybackLanguage(languageData);
                DashcamProtos.DashcamPacket languagePacket = DashCamUtils.buildSetPacket(languageValues);
                bleConnection.getBleClient().send(2, MessageNano.toByteArray(languagePacket), true,
                        new DashcamPacketCallback(languagePacket.type, languagePacket.id) {

                            @Override
                            public void onFailure(int errorCode,
                                                  DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                activity.showSnack(
                                        activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onSuccess(DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                if (response.getSettingMenu().getResult().code == 0) {
                                    activity.showSnack(
                                            activity.getString(R.string.modify_success));
                                    //从设备上刷新数据
                                    fetchMenus();
                                } else {
                                    activity.showSnack(
                                            activity.getString(R.string.modify_fail));
                                }
                            }
                        });
                break;
            case LOGO_WATER_MARK:
                SettingMenuProtos.SettingMenu.Video70mailogoSwitch videoLogoData = new SettingMenuProtos.SettingMenu.Video70mailogoSwitch();
                // DashCamUtils.isEnabledValue turns the toggle string into the boolean the
                // protobuf switch needs, while the unconverted string is what gets stored in menu
                // on success.
                videoLogoData.onoff = DashCamUtils.isEnabledValue(code);
                SettingMenuProtos.SettingMenu.MenuSetRequest videoLogoValues = DashCamUtils.newMenuSetRequest();
                videoLogoValues.menu.mid = 49;
                videoLogoValues.menu.setVideo70MaiLogo(videoLogoData);
                DashcamProtos.DashcamPacket videoLogoPacket = DashCamUtils.buildSetPacket(videoLogoValues);
                bleConnection.getBleClient().send(2, MessageNano.toByteArray(videoLogoPacket), true,
                        new DashcamPacketCallback(videoLogoPacket.type, videoLogoPacket.id) {
                            @Override
                            public void onFailure(int errorCode,
                                                  DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                activity.showSnack(
                                        activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onSuccess(DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                if (response.getSettingMenu().getResult().code == 0) {
                                    menu.setLogoshowenable(code);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(
                                            activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(
                                            activity.getString(R.string.modify_fail));
                                }
                            }
                        });
                break;
            case TIME_ZONE:
                activity.hideProgressDialog();
                Intent intent1 = activity.createDeviceIntent(TimeZoneActivity.class);
                intent1.putExtra("menu", JSON.toJSONString(menu));
                // Time zone edits return under REQUEST_MENU, so onActivityResult either reloads or
                // replaces menu and deviceAttr from the returned extras.
                activity.startActivityForResult(intent1, REQUEST_MENU);
                break;
            case SPEED_WATERMARK_ROUTE:
                activity.hideProgressDialog();
                SettingSpeedPositionWatermarkActivity.start(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            case DATEFORMAT:
                SettingMenuProtos.SettingMenu.SysTimeDateFormat dateData = new SettingMenuProtos.SettingMenu.SysTimeDateFormat();
                // Date format and speed unit both send the parsed integer in field v and cache the
                // original string when the device accepts it.
                dateData.v = Integer.parseInt(code);
                SettingMenuProtos.SettingMenu.MenuSetRequest dateValues = DashCamUtils.newMenuSetRequest();
                dateValues.menu.mid = 34;
                dateValues.menu.setSysTimeDateFormat(dateData);
                DashcamProtos.DashcamPacket datePacket = DashCamUtils.buildSetPacket(dateValues);
                bleConnection.getBleClient().send(2, MessageNano.toByteArray(datePacket), true,
                        new DashcamPacketCallback(datePacket.type, datePacket.id) {

                            @Override
                            public void onFailure(int errorCode,
                                                  DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                activity.showSnack(
                                        activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onSuccess(DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();

                                if (response.getSettingMenu().getResult().code == 0) {
                                    menu.setDateformat(code);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(
                                            activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(
                                            activity.getString(R.string.modify_fail));
                                }

                            }
                        });
                break;
            case VIDEO_CODE_ROUTE:
                activity.hideProgressDialog();
                SettingVideoCodeActivity.launch(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            // Resolution changes are confirmed in two steps: the set reply must carry a result
            // with code 0, then every menu is reloaded from the device before the outcome is
            // shown.
            case VIDEO_RESOLUTION:

                SettingMenuProtos.SettingMenu.VideoResolution resData = new SettingMenuProtos.SettingMenu.VideoResolution();
                resData.s = code;
                SettingMenuProtos.SettingMenu.MenuSetRequest settingsRes = DashCamUtils.newMenuSetRequest();
                settingsRes.menu.mid = 1;
                settingsRes.menu.setVideoRes(resData);
                DashcamProtos.DashcamPacket p = DashCamUtils.buildSetPacket(settingsRes);
                bleConnection.getBleClient().sendWithTimeout(2, MessageNano.toByteArray(p), true,
                        new DashcamPacketCallback(p.type, p.id) {

                            // Maps the reload outcome to a snack. True means the reload reply
                            // carried a menu result and applyMenuResult ran; false means it did
                            // not.
                            private void onSyncResult(Boolean b) throws Exception {
                                if (b) {
                                    activity.showSnack(
                                            activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(
                                            activity.getString(R.string.modify_fail));
                                }
                            }

                            @Override
                            public void onFailure(int errorCode,
                                                  DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                activity.showSnack(
                                        activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onSuccess(DashcamProtos.DashcamPacket response) {
                                // Unlike the other set branches, this one checks for a result
                                // before reading its code, so a reply without a setting-menu
                                // result counts as failure.
                                if (!hasSettingMenuResult(response)
                                        || response.getSettingMenu().getResult().code != 0) {
                                    activity.hideProgressDialog();
                                    activity.showSnack(
                                            activity.getString(R.string.modify_fail));
                                    return;
                                }
                                // Stored locally first; the following full reload overwrites it
                                // with whatever resolution the device reports.
                                menu.setResolution(code);

                                // 重新拉取全部菜单后提示结果
                                activity.addDisposable(fetchAllMenus()
                                        .subscribe(aBoolean -> {
                                            // Runs on the emitted value. The subscription is
                                            // handed to the activity through addDisposable, and an
                                            // error from the reload shows the failure snack
                                            // instead.
                                            onSyncResult(aBoolean);
                                        }, throwable -> activity.showSnack(
                                                activity.getString(R.string.modify_fail))));
                            }
                        }, 10000);
                break;
            case SCREEN_STANDBY_MODE:
                activity.hideProgressDialog();
                ScreenStandbyModeActivity.start(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            case TURN_ON_OFF_ALERT_ROUTE:
                activity.hideProgressDialog();
                TurnOnOffAlertActivity.start(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            // Builds two switch entries, type 1 and type 0, that carry the same on/off value, so
            // one toggle sets both tones. Example: an enabled code gives type 1 on and type 0 on;
            // a disabled code gives both off.
            case TURN_ON_OFF_ALERT: {
                boolean checked = DashCamUtils.isEnabledValue(code);
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch[] items = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch[2];
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch item1 = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch item2 = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch();
                item1.type = 1;
                item1.onoff = checked;
                items[0] = item1;
                item2.type = 0;
                item2.onoff = checked;
                items[1] = item2;
                SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List setData = new SettingMenuProtos.SettingMenu.SoundPowerOnoffToneSwitch.List();
                setData.list = items;
                SettingMenuProtos.SettingMenu.MenuSetRequest settingsdata = DashCamUtils.newMenuSetRequest();
                settingsdata.menu.mid = 17;
                settingsdata.menu.setSoundPowerOnoffToneSwitch(setData);

                DashcamProtos.DashcamPacket d = DashCamUtils.buildSetPacket(settingsdata);
                bleConnection.getBleClient().send(2, MessageNano.toByteArray(d), true,
                        new DashcamPacketCallback(d.type, d.id) {

                            @Override
                            public void onFailure(int errorCode,
                                                  DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                activity.showSnack(
                                        activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onSuccess(DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();

                                if (response.getSettingMenu().getResult().code == 0) {
                                    // Caches the raw toggle code, as the other switch rows do,
                                    // while the device received the converted boolean.
                                    menu.setSoundenable(code);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(
                                            activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(
                                            activity.getString(R.string.modify_fail));
                                }

                            }
                        });
                break;
            }
            case SPEEDUNIT:
                SettingMenuProtos.SettingMenu.SysSpeedUnit speedData = new SettingMenuProtos.SettingMenu.SysSpeedUnit();
                speedData.v = Integer.parseInt(code);
                SettingMenuProtos.SettingMenu.MenuSetRequest speedValues = DashCamUtils.newMenuSetRequest();
                speedValues.menu.mid = 35;
                speedValues.menu.setSysSpeedUnit(speedData);
                DashcamProtos.DashcamPacket speedPacket = DashCamUtils.buildSetPacket(speedValues);
                bleConnection.getBleClient().send(2, MessageNano.toByteArray(speedPacket), true,
                        new DashcamPacketCallback(speedPacket.type, speedPacket.id) {

                            @Override
                            public void onFailure(int errorCode,
                                                  DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                activity.showSnack(
                                        activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onSuccess(DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                if (response.getSettingMenu().getResult().code == 0) {
                                    menu.setSpeed_unit(code);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(
                                            activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(
                                            activity.getString(R.string.modify_fail));
                                }
                            }
                        });
                break;
            case VOLUME_ROUTE:
                activity.hideProgressDialog();
                VolumeActivity.start(activity, activity.getCurrentDeviceId(), JSON.toJSONString(menu),
                        DashCamConstants.VersionFlagTwoBis);
                break;
            case BUTTON_VOICE: {
                //按键音
                SettingMenuProtos.SettingMenu.SoundKeyToneOnoffSwitch keyVolumeData = new SettingMenuProtos.SettingMenu.SoundKeyToneOnoffSwitch();
                // Key tone follows the same pattern as the logo switch: the boolean from
                // isEnabledValue goes to the device, and the raw code is cached on success.
                keyVolumeData.onoff = DashCamUtils.isEnabledValue(code);

                SettingMenuProtos.SettingMenu.MenuSetRequest keyVolumeValues = DashCamUtils.newMenuSetRequest();
                keyVolumeValues.menu.mid = 50;
                keyVolumeValues.menu.setSoundKeyToneSwitch(keyVolumeData);
                DashcamProtos.DashcamPacket keyVolumePacket = DashCamUtils.buildSetPacket(keyVolumeValues);
                bleConnection.getBleClient().send(2, MessageNano.toByteArray(keyVolumePacket), true,
                        new DashcamPacketCallback(keyVolumePacket.type, keyVolumePacket.id) {

                            @Override
                            public void onFailure(int errorCode,
                                                  DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                activity.showSnack(
                                        activity.getString(R.string.modify_fail));
                            }

                            @Override
                            public void onSuccess(DashcamProtos.DashcamPacket response) {
                                activity.hideProgressDialog();
                                if (response.getSettingMenu().getResult().code == 0) {
                                    menu.setKey_volume(code);
                                    adapter.notifyDataSetChanged();
                                    activity.showSnack(
                                            activity.getString(R.string.modify_success));
                                } else {
                                    activity.showSnack(
                                            activity.getString(R.string.modify_fail));
                                }
                            }
                        });
            }
            // This break sits after the block's closing brace but still ends the BUTTON_VOICE
            // case.
            break;

            case VOLTAGE_PROTECT_ROUTE:
                activity.hideProgressDialog();
                SetCarBatteryProAct.start(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            case SATELLITE_POS_STATUS_ROUTE:
                activity.hideProgressDialog();
                SetSatelliteLocateAct.start(activity, activity.getCurrentDeviceId(),
                        JSON.toJSONString(menu), DashCamConstants.VersionFlagTwoBis);
                break;
            default:
                break;
        }
    }

    /**
     * Starts only as much loading as is missing. Without deviceAttr the full chain from
     * requestDeviceInfo runs; with deviceAttr but no menu only fetchMenus runs; when both exist
     * nothing is sent.
     */
    @Override
    public void onRefresh() {
        if (deviceAttr == null) {
            requestDeviceInfo();
        } else if (menu == null) {
            fetchMenus();
        }
    }

    /**
     * Callback-based menu load used by the initial chain, the language change and the IS_REQUEST
     * refresh. The dialog is shown only if not already up, so chaining after requestDeviceInfo
     * keeps one dialog. Failure and an empty result hide it here; success hides it inside
     * applyMenuResult.
     */
    public void fetchMenus() {
        if (!activity.isProgressShowing()) {
            activity.showProgressDialog();
        }
        // Same get-all-menus packet as fetchAllMenus; the two differ only in how the reply is
        // delivered.
        DashcamProtos.DashcamPacket packetGet = DashCamUtils.buildPacketType6Id3();
        bleConnection.getBleClient().send(2, MessageNano.toByteArray(packetGet), true,
                new DashcamPacketCallback(packetGet.type, packetGet.id) {

                    @Override
                    public void onFailure(int code, DashcamProtos.DashcamPacket packet) {
                        activity.hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(DashcamProtos.DashcamPacket packet) {
                        // A reply without a menu result only hides the dialog, leaving the cached
                        // menu and rows as they were.
                        if (hasSettingMenuResult(packet)) {
                            applyMenuResult(packet.getSettingMenu().getResult().menus.list);
                        } else {
                            activity.hideProgressDialog();
                        }
                    }
                });
    }

    /**
     * 获取设备完整menus
     */
    public Observable<Boolean> fetchAllMenus() {
        // 重新获取所有菜单项
        if (!activity.isProgressShowing()) {
            // The dialog is shown when fetchAllMenus is called, not when the returned Observable
            // is subscribed.
            activity.showProgressDialog();
        }
        DashcamProtos.DashcamPacket packetGet = DashCamUtils.buildPacketType6Id3();
        // The request is sent on subscription, and each new subscription sends another request
        // with the same packet object.
        return Observable
                .create(emitter -> sendMenuRequest(packetGet,
                        emitter));
    }

    /**
     * Applies results from sub-screens launched with REQUEST_MENU. If the IS_REQUEST flag is true,
     * it calls fetchMenus and skips the extras. Otherwise non-empty menu or deviceAttr JSON
     * replaces the cached object, a missing or empty extra keeps the current one, and the adapter
     * then gets the pair.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, other request codes and a null intent are ignored and leave the
        // cached state unchanged.
        if (requestCode == REQUEST_MENU && resultCode == Activity.RESULT_OK && data != null) {
            String menuStr = data.getStringExtra("menu");
            String deviceAttrStr = data.getStringExtra("deviceAttr");
            // 子页面主动请求刷新
            if(data.getBooleanExtra("IS_REQUEST", false)){
                fetchMenus();
                return;
            }
            if (!TextUtils.isEmpty(menuStr)) {
                // fastjson builds a new HisiMenu from the returned JSON and replaces the cached
                // instance instead of merging into it.
                menu = JSON.parseObject(menuStr, HisiMenu.class);
            }
            if (!TextUtils.isEmpty(deviceAttrStr)) {
                deviceAttr = JSON.parseObject(deviceAttrStr, HisiDeviceAttr.class);
            }
            //更新adapter
            adapter.setHisiDataWithAttr(menu, deviceAttr, deviceId);
        }
    }

    /**
     * Does nothing when no loading dialog exists. Clearing the field lets the next showLoading
     * create a fresh one.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Dismisses any previous loading dialog first, so repeated calls never stack dialogs. The new
     * one cannot be cancelled by the user and stays until dismissLoading.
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
}
