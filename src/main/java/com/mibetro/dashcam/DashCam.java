/*
 * Acts as the shared base for dash cam device plugins. It turns device rows stored in
 * DeviceDatabase into PlatformDevice objects, starts the BLE or Wi-Fi binding screens, reads
 * plugin configuration JSON, and keeps an in-memory map of OTA check results per device.
 * checkDeviceOta fills that map one device at a time, and hasDeviceOta and needOtaForced read from
 * it. The offline reporting and deletion routines also walk their device lists one by one: each
 * network call starts only from the previous callback, and a single final outcome goes to the
 * caller's callback. Most feature methods return a default that a subclass overrides for its
 * hardware.
 */
package com.mibetro.dashcam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.LayoutInflater;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import callback.ResponseCallback2;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.manager.DashCamRegistry;
import com.mibetro.dashcam.manager.DeviceDatabase;
import com.mibetro.dashcam.manager.NotifyMsgParser;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;
import com.mibetro.dashcam.model.DeviceSnapShot;
import com.mibetro.dashcam.model.DeviceVersionInfo;
import com.mibetro.dashcam.model.OtaInfo;
import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.SimPluginDetail;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.ConfigModel;
import com.mibetro.dashcam.model.config.DashCamConfigModel;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity;
import com.mibetro.dashcam.ui.activity.bind.BleStepOneActivity;
import com.mibetro.dashcam.ui.activity.bind.StepOneActivity;
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.diagnosis.DiagnosisActivity;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.ui.helper.DeviceInfoLoader;
import com.mibetro.dashcam.ui.helper.QrBindHelper;
import com.mibetro.dashcam.ui.view.DashCamSnapshotView;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.dashcam.utils.DeviceOtaRequests;
import com.mibetro.dashcam.utils.JsonUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.TaskQueue;
import com.mibetro.midrive.base.ui.helper.ObservableTask;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.VersionUtils;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.recognize.BeaconRecognizer;

import offlinedevice.AddUpdateDeviceService;
import offlinedevice.BindAccountCarService;
import offlinedevice.DebindAccountCarService;
import offlinedevice.DeleteDeviceService;
import offlinedevice.DeviceStatisticsService;

import callback.ActionCallback;
import callback.Consumer2;
import callback.Function;
import callback.Function4;
import callback.ResultCallback;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

import org.json.JSONObject;

/**
 * Subclasses must supply the category, the illustration and snapshot icons, BLE support and 4G
 * support. The device types this plugin owns come from supportList(), which filters every database
 * query and notification here.
 */
public abstract class DashCam extends IPlatformPlugin {
    /**
     * Static, so all DashCam instances share it. parseConfigJson sets it only while it is still
     * null, so the first non-empty "dashCam" section wins and later configs do not replace it.
     */
    private static com.mibetro.dashcam.model.config.DashCamConfigModel mDashCamConfigModel;

    /**
     * Always the application context taken from the constructor argument, so an Activity passed at
     * construction is not kept by the plugin.
     */
    Context mContext;
    /**
     * Stays null until parseConfigJson finds a non-empty, parsable entry under getConfigKey(). A
     * later config without that entry keeps the earlier model.
     */
    private ConfigModel mConfigModel;
    /**
     * Keyed by device id. The sequential checkDeviceOta chain fills it, deleteDevice removes
     * single entries and deleteDevices clears it.
     */
    private final ArrayMap<String, OtaInfo> mOtaInfoList = new ArrayMap<>();

    public DashCam(Context context) {
        // The registry gets the caller's context, while this instance keeps only the application
        // context.
        mContext = context.getApplicationContext();
        // Registration happens on construction, so later lookups such as findByTypeAndModule in
        // reportOfflineLocalDevice can find this plugin.
        DashCamRegistry.getInstance(context).register(this);
    }

    public abstract int getDashCamCategory();

    @DrawableRes
    public abstract int getPluginIllustration();

    public @DrawableRes
    Integer devicePowerIcon() {
        // Null means the model has no power icon, so callers must check before using it as a
        // resource id.
        return null;
    }

    public abstract boolean supportBLE();

    @Override
    public PlatformDevice getDevice(String deviceId) {
        // Returns null for an unknown id, because convertDevice maps a missing row to null.
        return convertDevice(DeviceDatabase.getInstance(mContext).getDeviceById(deviceId));
    }

    @Override
    public PlatformDevice getDevice(BleDevice device) {
        // The lookup is by the BLE MAC address, not the device id, so a device bound without a
        // recorded BT MAC is not found here.
        return convertDevice(DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceByBtMac(device.getAddress()));
    }

    @Override
    public PlatformDevice updateDevice(String json, PlatformDevice newDevicePage) {
        // The parsed device and the caller's page device both go to replaceDevice, limited to this
        // plugin's types, and the stored result is converted back.
        DBDevice newDevice = JSON.parseObject(json, DBDevice.class);
        DBDevice device = DeviceDatabase.getInstance(mContext).replaceDevice(newDevice, newDevicePage, supportList());
        return convertDevice(device);
    }

    @Override
    public PlatformDevice updateDevice(String json) {
        DBDevice device = JSON.parseObject(json, DBDevice.class);
        // Null when the JSON text yields no object, in which case nothing is saved.
        if (device != null) {
            return convertDevice(DeviceDatabase.getInstance(mContext).saveDevice(device));
        }
        return null;
    }

    @Override
    public void deleteDevices() {
        // The cached OTA results are cleared first, so hasDeviceOta cannot report updates for rows
        // that are about to be deleted.
        mOtaInfoList.clear();
        DeviceDatabase.getInstance(mContext).deleteDevicesByTypes(supportList());
    }

    @Override
    public List<PlatformDevice> getDevices() {
        // Only rows whose type is in supportList() are returned, so devices of other plugins in
        // the same database are not included.
        List<DBDevice> devices = DeviceDatabase.getInstance(mContext).queryDevices(supportList());
        List<PlatformDevice> platformDevices = new ArrayList<>();
        for (DBDevice device : devices) {
            platformDevices.add(convertDevice(device));
        }
        return platformDevices;
    }

    @Override
    public List<PlatformDevice> getOfflineLocalDevices() {
        List<DBDevice> devices = DeviceDatabase.getInstance(mContext).queryLocalDevices(supportList());
        List<PlatformDevice> platformDevices = new ArrayList<>();
        for (DBDevice device : devices) {
            platformDevices.add(convertDevice(device));
        }
        return platformDevices;
    }


    @Override
    public void addDevice(Context context) {
        // BLE-capable models go to the BLE binding flow. The others get the Wi-Fi step screen
        // filtered by this plugin's category.
        if (supportBLE()) {
            BleStepOneActivity.launch(context, this, getDashCamCategory());
        } else {
            StepOneActivity.startWithCategory(context, this, getDashCamCategory());
        }
    }

    /**
     * The extra type and module reach only the Wi-Fi path; the BLE path launches the same screen
     * as the one-argument overload.
     */
    public void addDevice(Context context, int deviceType, int deviceModule) {
        if (supportBLE()) {
            BleStepOneActivity.launch(context, this, getDashCamCategory());
        } else {
            StepOneActivity.startWithDevice(context, this, getDashCamCategory(), deviceType, deviceModule);
        }
    }

    @Override
    public void bindBleDevice(Context context, final BleDevice bleDevice) {
        Intent intent = new Intent(context, BleBindActivity.class);
        intent.putExtra("plugin", getPlugin());
        intent.putExtra("category", getDashCamCategory());
        intent.putExtra("ble_device_type", bleDevice.deviceType);
        intent.putExtra("ble_device_model", bleDevice.deviceModel);
        // The channel is widened to long before it goes into the extras, so the receiving screen
        // has to read it as a long.
        intent.putExtra("ble_device_channel", (long) bleDevice.deviceChannel);
        intent.putExtra("ble_device_mac", bleDevice.getAddress());
        intent.putExtra("category", getDashCamCategory());
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void updateDeviceDetail(boolean needSaveDB, int requestCategory, int requestType, String deviceId, String originalDeviceDetailJson) {
        try {
            AppLogger.debug("updateDeviceDetail ===> flutter 原始数据 detailJson " + originalDeviceDetailJson);
            DeviceSnapShot deviceSnapShot = JSON.parseObject(originalDeviceDetailJson, DeviceSnapShot.class);
            if (null != deviceSnapShot) {

                if (null != deviceSnapShot.getDevice()) {
                    DBDevice dbDevice = deviceSnapShot.getDevice();
                    // The snapshot holds these statuses next to the device, not inside it, so they
                    // are copied onto the DBDevice before it is saved.
                    dbDevice.setDeviceStatus(deviceSnapShot.getDeviceStatus());
                    dbDevice.setSimPluginActiveStatus(deviceSnapShot.getSimPluginActiveStatus());
                    dbDevice.setGeofenceActiveStatus(deviceSnapShot.getGeofenceActiveStatus());

                    // 维护配件数据信息
                    SimPluginDetail pluginDetail = deviceSnapShot.getSimPlugin();
                    if (null != pluginDetail) {
                        // 维护4G配件版本信息
                        if (null != pluginDetail.getPluginDeviceId()) {
                            // The OTA row is keyed by the accessory's own device id. A new one is
                            // created when none is stored, so a first snapshot still gets a
                            // record.
                            DBDeviceOtaInfo info = DeviceDatabase.getInstance(mContext).getDeviceOtaInfo(pluginDetail.getPluginDeviceId());
                            if (null == info) {
                                info = new DBDeviceOtaInfo(pluginDetail.getPluginDeviceId());
                            }
                            dbDevice.setPluginDeviceId(pluginDetail.getPluginDeviceId());
                            // A missing version leaves any stored version in place instead of
                            // clearing it.
                            if (null != pluginDetail.getPluginSoftWareVersion()) {
                                info.setVersion(pluginDetail.getPluginSoftWareVersion());
                            }
                            DeviceDatabase.getInstance(mContext).saveDeviceOtaInfo(info);
                        }
                        // 维护4G对应的channel
                        if (0 != pluginDetail.getPluginDeviceChannel()) {
                            dbDevice.setChannel4G(pluginDetail.getPluginDeviceChannel());
                        }
                    }
                    DeviceDatabase.getInstance(mContext).saveDevice(dbDevice);
                }

                // A null or empty list leaves the stored sub-devices untouched. Only a list with
                // at least one entry replaces them.
                if (!(null == deviceSnapShot.getSubdeviceList() || deviceSnapShot.getSubdeviceList().isEmpty())) {
                    // 维护绑定的子设备
                    DeviceDatabase.getInstance(mContext).updateSubDevices(deviceId, deviceSnapShot.getSubdeviceList());
                }
            }
        } catch (Exception e) {
            AppLogger.debug("===>updateDeviceDetailN2F 转换数据失败 " + e.getMessage());
        }
    }

    @Override
    public String getDeviceNameById(Long channel, String deviceId) {
        // With a stored row, the display name comes from DashCamUtils. Otherwise the plugin name
        // gets the id's last four characters: id "XY00123456" gives "<plugin name>-3456". An empty
        // id, or one shorter than four characters, gives the plain plugin name.
        if (!TextUtils.isEmpty(deviceId)) {
            DBDevice device = DeviceDatabase.getInstance(mContext).getDeviceById(deviceId);
            if (null != device) {
                return DashCamUtils.getDeviceDisplayName(device);
            } else {
                if (deviceId.length() >= 4) {
                    String sType = deviceId.substring(deviceId.length() - 4);
                    return getPluginName() + "-" + sType;
                }
            }

        }
        return getPluginName();
    }

    @Override
    public void toDeviceUpgradeActivity(Context context, String deviceId) {
        // The context is cast to Activity, so callers must pass an Activity or the cast throws
        // ClassCastException.
        DeviceUpgradeActivity.launch((Activity) context, deviceId, null);
    }


    /**
     * Null in gives null out. Otherwise it builds a fresh PlatformDevice each call, taking the
     * name from DashCamUtils, the BSSID from the stored Wi-Fi MAC and the plugin from getPlugin().
     */
    public PlatformDevice convertDevice(DBDevice device) {
        if (null == device) {
            return null;
        } else {
            PlatformDevice p = new PlatformDevice();
            p.setDeviceId(device.getDeviceId());
            p.setName(DashCamUtils.getDeviceDisplayName(device));
            p.setAccountCarId(device.getAccountCarId());
            p.setPlugin(getPlugin());
            p.setBindTime(device.getBindTime());
            p.setBindAblity(device.getBindAblity());
            p.setBindAblityName(device.getBindAblityName());
            p.setBindType(device.getBindType());
            p.setBssid(device.getWifiMac());
            p.setDeviceType(device.getType());
            p.setDeviceModule(device.getModule());
            return p;
        }
    }

    @Override
    public Function<ScanResult, BleDevice> bleScanResultRecognizer() {
        // Defaults to filtering, so devices whose MAC is already in the database are hidden from
        // scan results.
        return bleScanResultRecognizer(true);
    }

    @Override
    public Function<ScanResult, BleDevice> bleScanResultRecognizer(boolean filterBound) {
        // Returns null, not a function, when the model has no BLE, so callers must check for null
        // before applying it.
        if (supportBLE()) {
            return new Function<ScanResult, BleDevice>() {
                @Override
                public BleDevice apply(ScanResult scanResult) throws Exception {
                    // The accepted (type, module) pairs are rebuilt from supportList() for every
                    // scan result, so a change to the supported types takes effect on the next
                    // result.
                    List<DeviceType> types = supportList();
                    List<Pair<Integer, Integer>> acceptTypes = new ArrayList<>();
                    for (DeviceType type : types) {
                        acceptTypes.add(new Pair<>(type.getType(), type.getModule()));
                    }
                    BleDevice bleDevice = new UnboundBeaconRecognizer(acceptTypes, filterBound).recognize(scanResult);
                    // A beacon must pass both the type/module filter and the channel check before
                    // it is returned; failing either yields null.
                    if (bleDevice != null && DashCamUtils.isSupportedByPlugin(
                            bleDevice.deviceChannel, DashCam.this)) {
                        return bleDevice;
                    }
                    return null;
                }
            };
        }
        return null;
    }

    /**
     * Runs the base beacon recognition, then, when filterBound is set, drops any device whose BT
     * MAC already has a database row.
     */
    static class UnboundBeaconRecognizer extends BeaconRecognizer {
        /**
         * True unless the two-argument constructor says otherwise, so the one-argument constructor
         * always filters bound devices.
         */
        private boolean filterBound = true;

        public UnboundBeaconRecognizer(@Nullable List<Pair<Integer, Integer>> acceptTypes) {
            super(acceptTypes);
        }

        public UnboundBeaconRecognizer(@Nullable List<Pair<Integer, Integer>> acceptTypes, boolean filterBound) {
            super(acceptTypes);
            this.filterBound = filterBound;
        }

        @Override
        public BleDevice recognize(ScanResult scanResult) {
            BleDevice device = super.recognize(scanResult);
            // A recognized device is returned when filtering is off or no stored row has its MAC.
            // With filtering on and a row found, the result is null.
            return device != null && (!filterBound || DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceByBtMac(device.getAddress()) == null) ? device : null;
        }
    }

    /**
     * The feature switches from here on describe a basic model and are overridden per subclass.
     * supportOfficialSim, supportConcurrentHttp, supportP2PLiveV2, supportNewApiInOutPower,
     * setLiveVideoStatusbarVisibility, supportNavRoute, supportRTSPRecord, supportRTSPTakePhoto
     * and deleteLinkBackCam default to true, and the boolean switches in between default to false.
     */
    public boolean supportRearCamera() {
        return false;
    }

    public boolean isRelateWdr() {
        return false;
    }

    public boolean rtspLowDelay() {
        return false;
    }

    public boolean supportCheckVideCode() {
        return false;
    }


    /**
     * 使用全部视频链接
     *
     * @return
     */
    public boolean useAllVideoType() {
        return false;
    }

    /**
     * 内置相机
     *
     * @return
     */
    public boolean supportInsideCamera() {
        return false;
    }

    /**
     * 支持内置相机延时录
     *
     * @return
     */
    public boolean supportInsideCamTimeLapse() {
        return false;
    }

    /**
     * 支持后置相机延时录
     *
     * @return
     */
    public boolean supportRearCamTimeLapse() {
        return false;
    }

    /**
     * 支持内置相机拍照
     *
     * @return
     */
    public boolean supportInsideCamPhoto() {
        return false;
    }

    /**
     * 支持后置相机拍照
     *
     * @return
     */
    public boolean supportRearCamPhoto() {
        return false;
    }

    public boolean userMstarNewCaptureWorkflow() {
        return false;
    }

    /**
     * 智能检测，设定是否有智能检测开关
     *
     * @return
     */
    public ArrayList<Integer> uploadAlarmSettingList() {
        // Null, not an empty list, is the default, so callers must check for null before
        // iterating.
        return null;
    }

    public boolean support4kRearCamera() {
        return false;
    }

    @Override
    public abstract boolean support4G(@Nullable Long deviceChannel);

    public boolean support4GAnalyst() {
        return false;
    }

    /**
     * 是否支持轮胎压力显示
     *
     * @return
     */
    public boolean supportTirePress() {
        return false;
    }

    public abstract int getSnapShotDeviceIcon();

    /**
     * 4g文件夹中card 显示
     *
     * @return
     */
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // A new empty list each call, so callers may add to it without touching shared state.
        return new ArrayList<>();
    }

    public boolean supportVlog() {
        return false;
    }

    /**
     * 是否支持调节录像画面镜像和旋转
     *
     * @return
     */
    public boolean supportMirrorRotate() {
        return false;
    }

    /**
     * rs 支持切换界面的按钮
     *
     * @return
     */
    public boolean supportRsButton() {
        return false;
    }

    /**
     * rs 支持切换界面的控制板
     */
    public boolean supportRsPanel() {
        return false;
    }

    /**
     * 支持时间轴
     *
     * @return
     */
    public boolean supportTimeLine() {
        return false;
    }

    public boolean supportTimeLapseGallery() {
        return false;
    }

    public boolean supportMasterLogo() {
        return false;
    }

    public boolean isUseSmallVideo() {
        return false;
    }

    /**
     * 电子狗
     *
     * @return
     */
    public String[] getVoiceArr() {
        // Null by default, meaning no voice entries.
        return null;
    }

    public String getVoiceString(String key) {
        // The key is ignored here, and every key yields an empty string.
        return "";
    }

    public String getVoiceStringNew() {
        return "";
    }

    /**
     * 无sd卡继续工作
     *
     * @return
     */
    public boolean noSDcardStillWorkOn() {
        return false;
    }

    @DrawableRes
    public int[] simPluginActiveStepRes() {
        // Null by default, so the activation step screens need their own fallback.
        return null;
    }

    //mstar升级是否发送取消接口
    @Deprecated
    public boolean mstarSendOtaCancelCgi() {
        return false;
    }

    @Deprecated
    public String getOtaFName() {
        // A fixed firmware file name that subclasses may override.
        return "SD_CarDV.bin";
    }

    /**
     * 底层MCU升级 & Linux升级是否需要path区分
     */
    public boolean needOtaPath() {
        return false;
    }

    public int getGuideWorkMode() {
        // Zero is the default work mode value passed to the guide.
        return 0;
    }

    /**
     * 显示引导页
     *
     * @return
     */
    public boolean supportDeviceGuide() {
        return false;
    }

    /**
     * group和卡片布局模式下，选中folder的type和video的type是否需要匹配
     *
     * @return
     */
    public boolean supportFilterModeInDeviceAlbum() {
        return false;
    }

    /**
     * 是否支持4g中是否检测有sim卡
     *
     * @return
     */
    public boolean supportOfficialSim() {
        return true;
    }

    public boolean supportFlutterSetting() {
        return false;
    }

    public boolean supportExternalGps() {
        return false;
    }


    public boolean externalGpsModule() {
        return false;
    }

    /**
     * 开启支持4g 后台ota
     *
     * @return
     */
    @Deprecated
    public boolean supportPlugin4gOta() {
        return false;
    }

    /**
     * 是否离线也显示操作轨迹
     *
     * @return
     */
    public boolean supportOfflineWheelPath() {
        return false;
    }

    @Override
    public boolean supportElectronicDogData() {
        return false;
    }

    /**
     * 可以并行处理http请求
     *
     * @return
     */
    public boolean supportConcurrentHttp() {
        return true;
    }

    @Deprecated
    public boolean shouldLaunchBrowserForTrafficService() {
        return false;
    }

    public boolean supportP2PLiveV2() {
        return true;
    }

    public boolean supportP2PSetting() {
        return false;
    }

    public boolean supportP2PLiveTime() {
        return false;
    }

    public boolean supportP2PResend() {
        return false;
    }

    public boolean otaByOkHttpClient() {
        return false;
    }

    public OtaConfig getOtaConfig() {
        // Null by default. checkDeviceOta reads its settings through DashCamUtils.buildOtaConfig,
        // not through this method.
        return null;
    }

    public boolean supportNewApiInOutPower() {
        return true;
    }

    public boolean supportFeature(String key) {
        // Every key is reported as unsupported unless a subclass overrides this.
        return false;
    }

    public BaseMenuConfig getSettingConfig() {
        // An anonymous subclass with no overrides, built anew each call and tied to this plugin.
        return new BaseMenuConfig(this) {
        };
    }

    /**
     * 是否支持直播间状态栏展示
     */
    public boolean supportLiveVideoStatusbar() {
        return false;
    }

    /**
     * 直播间的时候是否展示系统状态栏
     */
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }

    /**
     * 是否支持全局路线导航
     *
     * @return
     */
    public boolean supportNavRoute() {
        return true;
    }

    public boolean supportRTSPRecord() {
        return true;
    }

    public boolean supportRTSPTakePhoto() {
        return true;
    }

    public boolean supportDetectUploadInsideCamPhoto() {
        return false;
    }

    public boolean supportDetectUploadRearCamPhoto() {
        return false;
    }

    public SimPluginInfo simPluginInfo() {
        return null;
    }

    public boolean deleteLinkBackCam() {
        return true;
    }

    @Override
    public void startH5Helper(Context context) {
    }

    @Deprecated
    public boolean isHideMenuSet() {
        return false;
    }

    public boolean supportRegulatoryInformation() {
        return false;
    }

    public boolean support5G() {
        return false;
    }

    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Collections.emptyList() is immutable, so callers cannot add entries to this default.
        return Collections.emptyList();
    }

    /**
     * Reads only the cache filled by checkDeviceOta, so it is false for any device not yet
     * checked. It looks at the main, SIM and rear-4K entries only. An entry counts when it has a
     * non-empty current version, a server info object, and VersionUtils.isOlderVersion(current,
     * offered) holds. Example: an empty current version makes that entry false whatever the server
     * offers.
     */
    public boolean hasDeviceOta(String deviceId) {
        OtaInfo otaInfo = mOtaInfoList.get(deviceId);
        boolean otaFlag = false;
        if (otaInfo != null) {
            boolean dv = !TextUtils.isEmpty(otaInfo.getDeviceOtaInfo().currentVersion) &&
                    otaInfo.getDeviceOtaInfo().info != null &&
                    VersionUtils.isOlderVersion(otaInfo.getDeviceOtaInfo().currentVersion, otaInfo.getDeviceOtaInfo().info.getVersion());
            boolean simOtaFlag = !TextUtils.isEmpty(otaInfo.getSimOtaInfo().currentVersion) &&
                    otaInfo.getSimOtaInfo().info != null &&
                    VersionUtils.isOlderVersion(otaInfo.getSimOtaInfo().currentVersion, otaInfo.getSimOtaInfo().info.getVersion());
            boolean rear4kOtaFlag = !TextUtils.isEmpty(otaInfo.getGofaOtaInfo().currentVersion) &&
                    otaInfo.getGofaOtaInfo().info != null &&
                    VersionUtils.isOlderVersion(otaInfo.getGofaOtaInfo().currentVersion, otaInfo.getGofaOtaInfo().info.getVersion());
            otaFlag = dv || simOtaFlag || rear4kOtaFlag;
        }
        return otaFlag;
    }

    public boolean isSDErrStatus(SDSTATUS s) {
        // A null status counts as an error: equals on either constant returns false for null, so
        // both negations are true.
        return !SDSTATUS.OK.equals(s) && !SDSTATUS.UNKNOW.equals(s);
    }

    @Override
    public boolean hasDeviceOta(PlatformDevice device) {
        // Delegates by id, so the device must be non-null.
        return hasDeviceOta(device.getDeviceId());
    }

    @Deprecated
    @DrawableRes
    public Integer getPluginBleOffConnectWifiImageResource() {
        return null;
    }


    @Override
    public DeviceSnapshotView getDeviceSnapshotView(Context context, LayoutInflater layoutInflater) {
        DashCamSnapshotView deviceSnapshotView;
        // support4G is called with a null channel, so the layout choice does not depend on any
        // particular device.
        if (support4G(null)) {
            deviceSnapshotView = (DashCamSnapshotView) layoutInflater.inflate(R.layout.dc_item_4g_snapshot_view, null);
        } else {
            deviceSnapshotView = (DashCamSnapshotView) layoutInflater.inflate(R.layout.dc_item_snapshot_view, null);
        }
        return deviceSnapshotView;
    }

    @Override
    public DeviceSnapshotView getDeviceSnapshotViewR3(Context context, LayoutInflater layoutInflater) {
        DashCamSnapshotView deviceSnapshotView;
        // Tire-pressure models also get the larger 4G layout, even without 4G.
        if (support4G(null) || supportTirePress()) {
            deviceSnapshotView = (DashCamSnapshotView) layoutInflater.inflate(R.layout.dc_item_4g_snapshot_view_r, null);
        } else {
            deviceSnapshotView = (DashCamSnapshotView) layoutInflater.inflate(R.layout.dc_item_snapshot_view_r, null);
        }
        return deviceSnapshotView;
    }


    @Override
    public DeviceSnapshotView getDeviceSnapshotViewR3(Context context, LayoutInflater layoutInflater, boolean support4GElderly) {
        DashCamSnapshotView deviceSnapshotView;
        // The caller's flag replaces the plugin-wide 4G check; tire pressure still selects the 4G
        // layout.
        if (support4GElderly || supportTirePress()) {
            deviceSnapshotView = (DashCamSnapshotView) layoutInflater.inflate(R.layout.dc_item_4g_snapshot_view_r, null);
        } else {
            deviceSnapshotView = (DashCamSnapshotView) layoutInflater.inflate(R.layout.dc_item_snapshot_view_r, null);
        }
        return deviceSnapshotView;
    }

    @Override
    public com.mibetro.midrive.base.ui.helper.ObservableTask getDeviceSnapshotObservable(Context context, TaskQueue taskQueue, PlatformDevice device) {
        // A new loader per call, bound to the given queue and device.
        return new DeviceInfoLoader(context, taskQueue, device);
    }


    public ConfigModel getConfigModel() {
        return mConfigModel;
    }

    public DashCamConfigModel getDashCamConfigModel() {
        return mDashCamConfigModel;
    }

    @Override
    public void parseConfigJson(JSONObject jsonObject) {
        // The base class parses first. This method then fills the shared dashCam model once, and
        // after that this plugin's own section under getConfigKey().
        super.parseConfigJson(jsonObject);
        if (mDashCamConfigModel == null) {
            // org.json optString returns an empty string for a missing key, so a missing section
            // and an empty one are both skipped.
            String dashCamJson = jsonObject.optString("dashCam");
            if (!TextUtils.isEmpty(dashCamJson)) {
                mDashCamConfigModel = JsonUtils.fromString(dashCamJson, DashCamConfigModel.class);
            }
        }

        // A plugin with no config key stops here, keeping any earlier ConfigModel.
        if (TextUtils.isEmpty(getConfigKey())) {
            return;
        }
        String ccfgJson = jsonObject.optString(getConfigKey());
        ConfigModel cmModel = null;
        if (!TextUtils.isEmpty(ccfgJson)) {
            cmModel = JSON.parseObject(ccfgJson, ConfigModel.class);
        }

        // An empty or unparsable section returns before the assignment, so an earlier model is not
        // replaced with null.
        if (null == cmModel) {
            return;
        }

        mConfigModel = cmModel;

    }

    @Override
    public NotifyMsgHandler convertNotifyMessage(Context context, NotifyMsg notifyMsg) {
        DeviceType searchType = new DeviceType();
        searchType.setModule(notifyMsg.getDeviceModule());
        searchType.setType(notifyMsg.getDeviceType());
        // The match relies on DeviceType equality over type and module. Messages for types outside
        // supportList() return null and are left unhandled by this plugin.
        if (supportList().contains(searchType)) {
            return NotifyMsgParser.parseHandler(notifyMsg, getPlugin());
        }
        return null;
    }


    @Override
    public void updateOfflineDeviceLocalData(int deviceCategory, int deviceType, String deviceId, boolean localData) {
        DBDevice device = DeviceDatabase.getInstance(mContext).getDeviceById(deviceId);
        // An unknown id is ignored silently. Otherwise only the local-data flag changes before the
        // row is saved again.
        if (device != null) {
            device.setLocalData(localData);
            DeviceDatabase.getInstance(mContext).saveDevice(device);
        }
    }

    @Override
    public void clearCache(Context context) {
        // Cache clearing is delegated entirely to DashCamUtils for this plugin.
        DashCamUtils.deleteDevice(context, getPlugin());
    }

    @Deprecated
    public String getDeviceAlarmApiVersion() {
        return "V1";
    }

    @Override
    public void netDiagnosis(String deviceId) {
        Intent intent = new Intent(BaseApplication.getAppContext(), DiagnosisActivity.class);
        // The intent is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
        // required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", deviceId);
        BaseApplication.getAppContext().startActivity(intent);
    }

    @Override
    public String getDeviceVersion(PlatformDevice device) {
        DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(mContext).getDeviceInfo(device.getDeviceId());
        // Null when no info row is stored for the device.
        return deviceInfo != null ? deviceInfo.getFWversion() : null;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        return DeviceDetailFragment2.newInstance(device, false);
    }

    @Override
    public String getWifiSSIDPrefix() {
        // Reads index 0 without a length check, so subclasses calling this must return at least
        // one prefix from getWifiSSidPrefixs.
        return getWifiSSidPrefixs()[0];
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{};
    }

    /**
     * Matches when the SSID contains any prefix anywhere, not only at its start. Android reports
     * SSIDs wrapped in quotes, and contains still matches through them: prefix "CAM_" matches
     * "\"CAM_88\"". A null or empty SSID is false.
     */
    public boolean compareWifiSSid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        String prefixText = ssid;
        String[] ssidArr = getWifiSSidPrefixs();
        for (String s : ssidArr) {
            if (prefixText.contains(s)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void disconnectDeviceIfneed() {
        // Only when Wi-Fi is connected and its SSID belongs to this plugin is the process unbound
        // from that network first, and then the SSID is handed to DashCamUtils.runInBackground.
        if (NetworkUtils.hasConnectedWifi(mContext)) {
            WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(mContext);
            String ssid = null;
            if (wifiInfo != null)
                ssid = wifiInfo.getSSID();
            if (compareWifiSSid(ssid)) {
                NetworkUtils.unbindProcessFromWifi(mContext);
                DashCamUtils.runInBackground(mContext, ssid);
            }
        }

    }

    @Override
    public boolean handleQRCode(Context context, String result, ActionCallback callback) {
        // A new helper per scan. The boolean it returns is passed straight back to the caller.
        QrBindHelper qrBindHelper = new QrBindHelper(context);
        return qrBindHelper.handleQrCode(this, result, callback);
    }

    @Override
    public boolean hasBind(BleDevice device) {
        // Counts as bound whenever a row with this BT MAC exists, whichever plugin saved it.
        DBDevice dbdevice = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceByBtMac(device.getAddress());
        if (dbdevice != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void checkDeviceOta(Consumer2<Boolean> consumer2) {
        // Checks all supported devices one after another. With no devices, the chain calls the
        // consumer with true at once.
        List<DBDevice> devices = DeviceDatabase.getInstance(mContext).queryDevices(supportList());
        checkDeviceOta(devices, 0, consumer2);
    }

    /**
     * 校验设备需要ota更新
     *
     * @param deviceId
     * @param pluginDetail
     * @return index 0: dashCam 1: 4g 2: rear4k 3: edog
     */
    public Observable<List<DeviceVersionInfo>> checkDeviceOta(final String deviceId, SimPluginDetail pluginDetail) {
        final List<DeviceVersionInfo> simpleVersion = new ArrayList<>();
        Observable<DeviceVersionInfo> dobservable = DeviceOtaRequests.getDeviceVersionInfo(mContext, this, deviceId);
        OtaConfig otaConfig = DashCamUtils.buildOtaConfig(this);
        Observable<DeviceVersionInfo> simobservable;
        Observable<DeviceVersionInfo> rearobservable;
        Observable<DeviceVersionInfo> edogobservable;
        if (!TextUtils.isEmpty(otaConfig.ota4gFileName)) {
            simobservable = DeviceOtaRequests.getPluginVersionInfo(mContext, this, deviceId, pluginDetail);
        } else {
            simobservable = Observable.just(new DeviceVersionInfo());
        }
        if (!TextUtils.isEmpty(otaConfig.otaRear4kCameraFileName)) {
            rearobservable = DeviceOtaRequests.getRear4kVersionInfo(mContext, this, deviceId);
        } else {
            rearobservable = Observable.just(new DeviceVersionInfo());
        }
        if (!TextUtils.isEmpty(otaConfig.otaElectronicDogFileName)) {
            edogobservable = DeviceOtaRequests.getEdogVersionInfo(mContext, this, deviceId);
        } else {
            edogobservable = Observable.just(new DeviceVersionInfo());
        }
        Observable<List<DeviceVersionInfo>> rehail = Observable.zip(dobservable, simobservable, rearobservable, edogobservable, new Function4<DeviceVersionInfo, DeviceVersionInfo, DeviceVersionInfo, DeviceVersionInfo, List<DeviceVersionInfo>>() {
            @NonNull
            @Override
            public List<DeviceVersionInfo> apply(@NonNull DeviceVersionInfo deviceVersionInfo, @NonNull DeviceVersionInfo simVersionInfo, @NonNull DeviceVersionInfo rearVersionInfo, @NonNull DeviceVersionInfo edogVersionInfo) throws Exception {
                // The order of these adds fixes the positions that OtaInfo construction reads by
                // index, so the order must match.
                simpleVersion.add(deviceVersionInfo);
                simpleVersion.add(simVersionInfo);
                simpleVersion.add(rearVersionInfo);
                simpleVersion.add(edogVersionInfo);
                return simpleVersion;
            }
        });
        return rehail;
    }

    @Override
    public boolean needOtaForced(PlatformDevice device) {
        OtaInfo otaInfo = mOtaInfoList.get(device.getDeviceId());
        boolean version = false;
        if (null != otaInfo && null != otaInfo.getDeviceOtaInfo() && null != otaInfo.getDeviceOtaInfo().info) {
            Boolean forced = otaInfo.getDeviceOtaInfo().info.getForced();
            String currentVersion = otaInfo.getDeviceOtaInfo().currentVersion;
            if (!TextUtils.isEmpty(currentVersion)) {
                version = VersionUtils.isOlderVersion(currentVersion, otaInfo.getDeviceOtaInfo().info.getVersion());
            }
            if (forced != null && forced && version) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each device's zipped versions go into the cache, and the next device starts only from the
     * success callback, so requests never overlap. The first error sends false and ends the chain.
     * Example: with three devices and a failure on the second, the consumer gets false once, the
     * third device is never checked and its old cache entry remains.
     */
    private void checkDeviceOta(final List<DBDevice> devices, final int index, final Consumer2<Boolean> consumer2) {
        if (index >= devices.size()) {
            try {
                consumer2.accept(true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        checkDeviceOta(device.getDeviceId(), null).subscribe(new Consumer2<List<DeviceVersionInfo>>() {
            @Override
            public void accept(List<DeviceVersionInfo> deviceVersionInfos) throws Exception {
                // The indexes assume the four-element list built by the zip in the public
                // checkDeviceOta.
                mOtaInfoList.put(device.getDeviceId(), new OtaInfo(deviceVersionInfos.get(0), deviceVersionInfos.get(1), deviceVersionInfos.get(2), deviceVersionInfos.get(3)));
                checkDeviceOta(devices, index + 1, consumer2);
            }
        }, new Consumer2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                try {
                    consumer2.accept(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                throwable.printStackTrace();
            }
        });
    }

    @Override
    public boolean reportOfflineDeviceStatus(ResultCallback<Boolean, String> resultCallback) {
        List<DBDevice> devices = DeviceDatabase.getInstance(mContext).queryDevices(supportList());
        if (null == devices || devices.size() <= 0) {
            return false;
        } else {
            reportOfflineDeviceStatus(0, devices, resultCallback);
            return true;
        }
    }

    private void reportOfflineDeviceStatus(final int index, final List<DBDevice> devices, final ResultCallback<Boolean, String> resultCallback) {
        if (index >= devices.size()) {
            try {
                resultCallback.onResult(true, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        // A device with no stored info is skipped, with no request sent, and the chain moves to
        // the next one.
        DBDeviceInfo deviceInfo = DeviceDatabase.getInstance(mContext).getDeviceInfo(device.getDeviceId());

        if (null != deviceInfo) {
            new DeviceStatisticsService(mContext, new ResponseCallback2<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    reportOfflineDeviceStatus(index + 1, devices, resultCallback);
                }

                @Override
                public void onError(int code, String message) {
                    try {
                        resultCallback.onResult(false, message);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).reportStatistics(device, JSON.toJSONString(deviceInfo));
        } else {
            reportOfflineDeviceStatus(index + 1, devices, resultCallback);
        }
    }


    @Override
    public boolean reportOfflineLocalDevice(ResultCallback<Boolean, String> resultCallback) {
        // As with status reporting, false means the callback will never be called because there
        // was nothing to upload.
        List<DBDevice> devices = DeviceDatabase.getInstance(mContext).queryLocalDevices(supportList());
        if (null == devices || devices.size() <= 0) {
            return false;
        } else {
            reportOfflineLocalDevice(0, devices, resultCallback);
            return true;
        }
    }

    private void reportOfflineLocalDevice(final int index, final List<DBDevice> devices, final ResultCallback<Boolean, String> resultCallback) {
        if (index >= devices.size()) {
            try {
                resultCallback.onResult(true, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        final DBDevice device = devices.get(index);
        // findByTypeAndModule must find a registered plugin for every stored type and module.
        // BLE-bound devices are skipped, so only Wi-Fi devices are uploaded.
        if (DashCamRegistry.getInstance(BaseApplication.getAppContext()).findByTypeAndModule(device.getType(), device.getModule()).supportBLE()) {
            reportOfflineLocalDevice(index + 1, devices, resultCallback);
        } else {
            new AddUpdateDeviceService(mContext, new ResponseCallback2<DBDevice>() {
                @Override
                public void onResponse(DBDevice serverDevice) {
                    // On success the server copy is marked non-local and saved, so it is not
                    // picked up by the next local upload.
                    if (null != serverDevice) {
                        serverDevice.setLocalData(false);
                    }
                    DeviceDatabase.getInstance(mContext).saveDevice(serverDevice);
                    reportOfflineLocalDevice(index + 1, devices, resultCallback);
                }

                @Override
                public void onError(int code, String message) {
                    // This one error code makes the chain drop the local row and continue. Any
                    // other code ends the chain with false and the server message.
                    if (code == 502002) {
                        DeviceDatabase.getInstance(mContext).deleteDevice(device.getDeviceId());
                        reportOfflineLocalDevice(index + 1, devices, resultCallback);
                    } else {
                        try {
                            resultCallback.onResult(false, message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }).addUpdateDevice(device);
        }
    }

    @Override
    public void deleteDevice(PlatformDevice device, ResultCallback<Boolean, String> resultCallback) {
        // A device with no row is treated as already deleted, and the callback gets success.
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDeviceById(device.getDeviceId());
        if (dbDevice == null) {
            try {
                resultCallback.onResult(true, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        // Locally flagged devices are removed without a server call. Server-known ones are removed
        // locally only after the server accepts the delete, so a failed request leaves the row,
        // cache entry and tip flags in place.
        if (dbDevice.getLocalData() != null && dbDevice.getLocalData()) {
            mOtaInfoList.remove(dbDevice.getDeviceId());
            DeviceDatabase.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
            DashCamUtils.clearTipFlags(mContext, dbDevice.getDeviceId());
            try {
                resultCallback.onResult(true, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            new DeleteDeviceService(mContext, new ResponseCallback2<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    mOtaInfoList.remove(dbDevice.getDeviceId());
                    DeviceDatabase.getInstance(mContext).deleteDevice(dbDevice.getDeviceId());
                    DashCamUtils.clearTipFlags(mContext, dbDevice.getDeviceId());
                    try {
                        // The server's boolean goes along with the delete_fail string, so the
                        // caller has that text whenever the result is false.
                        resultCallback.onResult(result, mContext.getString(com.mibetro.midrive.base.R.string.delete_fail));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    try {
                        resultCallback.onResult(false, message);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).deleteDevice(dbDevice);
        }
    }

    @Override
    public Integer getDeviceType(PlatformDevice device) {
        DBDevice dev = DeviceDatabase.getInstance(mContext).getDeviceById(device.getDeviceId());
        // Null when no row is stored for the device.
        return dev != null ? dev.getType() : null;
    }

    @Override
    public Long getDeviceChannel(PlatformDevice device) {
        DBDevice dev = DeviceDatabase.getInstance(mContext).getDeviceById(device.getDeviceId());
        // Null when no row is stored for the device.
        return dev != null ? dev.getChannel() : null;
    }

    @Override
    public boolean deviceBindVehicle(long accountCarId, PlatformDevice device, int rebind, ResultCallback<Boolean, String> resultCallback) {
        // The row must exist: getDeviceId is called on it without a null check.
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDeviceById(device.getDeviceId());
        String deviceId = dbDevice.getDeviceId();
        // Always returns true once the request is sent. The outcome arrives only through the
        // callback, and success reports true whatever boolean the server returned.
        new BindAccountCarService(mContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String message) {
                try {
                    resultCallback.onResult(false, message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean aBoolean) {
                try {
                    resultCallback.onResult(true, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).bindAccountCar(deviceId, accountCarId, rebind);
        return true;
    }

    @Override
    public void debindDeviceAccountCar(long accountCarId, PlatformDevice device, ResultCallback<Boolean, String> resultCallback) {
        // The row must exist, as in deviceBindVehicle. Success reports true whatever boolean the
        // server returned.
        DBDevice dbDevice = DeviceDatabase.getInstance(mContext).getDeviceById(device.getDeviceId());
        String deviceId = dbDevice.getDeviceId();
        new DebindAccountCarService(mContext, new ResponseCallback2<Boolean>() {
            @Override
            public void onError(int code, String message) {
                try {
                    resultCallback.onResult(false, message);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Boolean result) {
                try {
                    resultCallback.onResult(true, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).debindAccountCar(deviceId, accountCarId);

    }

    @Override
    public DeviceProfile getPlatformPluginCategory() {
        // The profile is looked up in the registry by this plugin's category.
        return DashCamRegistry.getInstance(BaseApplication.getAppContext()).getCategoryGroup(getDashCamCategory());
    }

    @Override
    public Integer getDeviceModule(PlatformDevice device) {
        DBDevice dev = DeviceDatabase.getInstance(mContext).getDeviceById(device.getDeviceId());
        // Null when no row is stored for the device.
        return dev != null ? dev.getModule() : null;
    }

    @Override
    public Integer getPluginBleFindPlaceHolderIcon() {
        // Reuses the snapshot icon as the placeholder image while searching for a BLE device.
        return getSnapShotDeviceIcon();
    }
}
