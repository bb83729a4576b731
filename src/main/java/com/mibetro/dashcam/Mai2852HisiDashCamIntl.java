/*
 * Describes one international dash cam model to the app. It overrides the DashCam base methods
 * with fixed answers: which features the model supports, which resource ids to show, which OTA
 * firmware names to request, and which device module it matches. Nearly every method returns a
 * constant, so repeated queries give the same value. The constructor also starts the Bluetooth
 * manager with a logger that forwards debug, error and warning lines to AppLogger. getInstance
 * keeps one shared instance for callers that go through it.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mai2852HisiDashCamIntl extends DashCam {
    private final static String TAG = "Mai2852HisiDashCamIntl";

    /**
     * Set by the first getInstance call and returned by every later one.
     */
    private static Mai2852HisiDashCamIntl sInstance;

    public Mai2852HisiDashCamIntl(Context context) {
        super(context);
        // Any exception from BluetoothManager.init is discarded, so construction still finishes
        // when Bluetooth setup fails, and no error reaches the caller.
        try {
            // The anonymous logger routes each BLE log level to the AppLogger call of the same
            // level and keeps the tag that the BLE layer passes in.
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String tag, String message) {
                    AppLogger.debugTag(tag, message);
                }

                @Override
                public void e(String tag, String message) {
                    AppLogger.errorTag(tag, message);
                }

                @Override
                public void w(String tag, String message) {
                    AppLogger.warnTag(tag, message);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances.
     * The context is used only on the first call; later arguments are ignored.
     */
    public static synchronized Mai2852HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2852HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        // The plugin key is the class TAG, which getPluginName also uses to look up the display
        // name.
        return TAG;
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Supplies the firmware identifiers used for updates: a plain pair and a 4G pair. The
        // leading 3 is passed to OtaConfig as is.
        return new OtaConfig(3, "FW_DR2852", "DR2852", "FW_DR2852_4G", "DR2852_4G");
    }

    @Override
    public int getPluginIcon() {
        // No regular plugin icon is given; 0 is not a valid Android resource id, so callers get no
        // image from it.
        return 0;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_2852_simple_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_2852;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2852;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        // The array holds three logo resources in a fixed order: the large logo, then the small
        // logo, then the third logo.
        return new int[]{R.drawable.dc_master_logo_2852_intl, R.drawable.dc_master_small_logo_2852_intl, R.mipmap.starvis_logo};
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean supportFeature(String feature) {
        // Only the "up11" key is forced on here. Every other feature name falls back to the
        // DashCam answer.
        if ("up11".equals(feature)) {
            return true;
        }
        return super.supportFeature(feature);
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a single entry, module 129002 of type 129, so this class matches only that module
        // code.
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(129002);
        deviceType.setType(129);
        deviceTypes.add(deviceType);
        return deviceTypes;

    }

    @Override
    public String getPluginName() {
        // The name is resolved through the TAG key, so changing TAG changes which name is found.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportDetectUploadRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_2852_snapshot_device;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // Returns a single SSID prefix, with its trailing underscore included.
        return new String[]{"70mai_A900 Ultra_"};
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Wraps one Malaysia entry in a list. Its label is read from the application context, not
        // from mContext.
        return SingletonListFactory.wrapInList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public boolean support4G(Long acc) {
        return true;
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public boolean supportNavRoute() {
        return false;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // Only the crash and detach alarms are listed, in that order.
        ArrayList<Integer> alarm = new ArrayList<>();
        alarm.add(DeviceSwitch.SwitchDetail.CRASH);
        alarm.add(DeviceSwitch.SwitchDetail.DETACH);
        return alarm;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        // The name is read from mContext's resources, so it follows that context's locale.
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v3;
        return simPluginInfo;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Provides three step images for the 4G activation guide: a common first image, then two
        // DR2852 ones.
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_3,
                R.mipmap.dc_ic_4g_active_guide_2_dr2852,
                R.mipmap.dc_ic_4g_active_guide_3_dr2852
        };
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // The anonymous BaseMenuConfig changes only getSensitivityMenus. Key 0 maps to the
        // six-level parking monitor menu and key 1 to the four-level event detection menu.
        return new BaseMenuConfig(this) {
            @Override
            public Map<Integer, SettingMenu> getSensitivityMenus() {
                Map<Integer, SettingMenu> map = new HashMap<>();
                map.put(0, SettingMenu.PARK_MONITOR_COMMON_SIX_SENSITIVITY);
                map.put(1, SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
                return map;
            }
        };
    }

    @Override
    public int getDashCamCategory() {
        // Category 0 and order index 9 below are fixed values handed to callers unchanged.
        return 0;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public boolean supportRTSPRecord () {
        return false;
    }

    @Override
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportMasterLogo() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }
}
