/*
 * Describes another dash cam model built directly on DashCam rather than on the Mai2840 classes.
 * It supplies the plugin key, SSID prefix, image resources, device type and OTA identifiers, plus
 * 4G plugin details, alarm upload types, a settings menu with its own sensitivity options, and
 * many feature flags. getInstance gives one lazily created instance, and the constructor sets up
 * BluetoothManager with a logger that forwards to AppLogger, dropping any failure. Unlike the
 * Mai2840 family, it reports 4G and rear camera support and keeps no channel state.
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

public class Mai2850HisiDashCamIntl extends DashCam {

    private static final String TAG = "Mai2850HisiDashCamIntl";
    private static Mai2850HisiDashCamIntl sInstance;

    /**
     * Synchronized lazy creation; the first caller's Context is the one the instance keeps.
     */
    public static synchronized Mai2850HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2850HisiDashCamIntl(context);
        }
        return sInstance;
    }

    public Mai2850HisiDashCamIntl(Context context) {
        super(context);
        // Exceptions from BluetoothManager.init are caught, so the constructor still returns.
        try {
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String TAG, String message) {
                    AppLogger.debugTag(TAG, message);
                }

                @Override
                public void e(String TAG, String message) {
                    AppLogger.errorTag(TAG, message);
                }

                @Override
                public void w(String TAG, String message) {
                    AppLogger.warnTag(TAG, message);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public String getPlugin() {
        return "Mai2850HisiDashCamIntl";
    }


    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_A820_"
        };
    }

    @Override
    public String getPluginName() {
        // The display name is looked up through DashCamUtils with this class's getPlugin() key.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2820;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_2850_simple_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // A new list on each call with one DeviceType, module 120002 and type 120.
        deviceType.setModule(120002);
        deviceType.setType(120);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // A new list on each call holding CRASH and then DETACH from DeviceSwitch.SwitchDetail.
        ArrayList<Integer> pushTypeList = new ArrayList<>();
        pushTypeList.add(DeviceSwitch.SwitchDetail.CRASH);
        pushTypeList.add(DeviceSwitch.SwitchDetail.DETACH);
        return pushTypeList;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean support4G(Long channel) {
        // Returns true for any channel, including null; the argument is not read.
        return true;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        // Built fresh on each call: the name is read from mContext and the icon is a fixed
        // drawable.
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v3;
        return simPluginInfo;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // A new array on each call, in this order: one drawable, then two mipmaps.
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_3,
                R.mipmap.dc_ic_4g_active_guide_2_dr2810,
                R.mipmap.dc_ic_4g_active_guide_3_dr2810,
        };
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Five-argument form: after 3 comes a pair of identifiers, then a second pair with the _4G
        // suffix.
        return new OtaConfig(3, "FW_DR2850", "DR2850", "FW_DR2850_4G", "DR2850_4G");
    }

    @Override
    public boolean supportOfficialSim() {
        // Returns false even though support4G returns true, so the two flags are set
        // independently.
        return false;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public boolean supportMasterLogo() {
        return true;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        // A new array on each call with three drawable ids in fixed order.
        return new int[]{R.drawable.dc_master_logo_2850_intl, R.drawable.dc_master_small_logo_2850_intl, R.drawable.mai_color_logo2};
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Anonymous BaseMenuConfig bound to this; only getSensitivityMenus is changed, and
        // everything else comes from BaseMenuConfig.
        return new BaseMenuConfig(this) {
           @Override
            public Map<Integer, SettingMenu> getSensitivityMenus() {
                // Key 0 maps to PARK_MONITOR_COMMON_SIX_SENSITIVITY and key 1 to
                // EVNET_DETECT_COMMON_FOUR_SENSITIVITY. A new HashMap is built on each call, so a
                // caller that changes it doesn't affect later calls.
                Map<Integer, SettingMenu> sensitivityMenus = new HashMap<>();
                sensitivityMenus.put(0, SettingMenu.PARK_MONITOR_COMMON_SIX_SENSITIVITY);
                sensitivityMenus.put(1, SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
                return sensitivityMenus;
            }
        };
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportRTSPRecord() {
        // RTSP low delay and the rear camera are on, but RTSP recording is reported as off.
        return false;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportNavRoute() {
        return false;
    }

    @Override
    public boolean supportDetectUploadRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // An unmodifiable one-entry list built from the dc_malaysia text and its drawable, with
        // the text read through the application context.
        return List.of(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia),
                R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_2850_snapshot_device;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        // Same order index, 9, as Mai2840HisiDashCam.
        return 9;
    }
}
