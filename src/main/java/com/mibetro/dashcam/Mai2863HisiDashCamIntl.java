/*
 * Describes one dash cam model to the app by overriding DashCam hooks with fixed answers:
 * capability flags, resource ids, firmware and Wi-Fi identifiers, and the single device type it
 * matches. A synchronized getInstance hands out one shared object, and its constructor also
 * registers a logger with the BLE library. Most methods return constants or build a new object on
 * every call. The ones that read state are the guide images and plugin icon, which switch on
 * DashCamUtils.isSpecialDeviceType(), and getChannel, which returns what setDeviceChannel stored.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mai2863HisiDashCamIntl extends DashCam {
    private static final String TAG = "Mai2863HisiDashCamIntl";

    /**
     * Holds the channel last passed to setDeviceChannel and stays null until that is first called;
     * callers of getInstance share this one object, so they all see the same value.
     */
    private Long mChannel;

    private static Mai2863HisiDashCamIntl sInstance;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The context
     * argument is only used on that first call and is ignored later. Synchronization stops two
     * threads racing on the first call from each constructing an object.
     */
    public static synchronized Mai2863HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2863HisiDashCamIntl(context);
        }
        return sInstance;
    }

    public Mai2863HisiDashCamIntl(Context context) {
        super(context);
        // BluetoothManager.init runs inside a catch-all, so any exception it throws is dropped and
        // construction, and with it getInstance, still completes.
        try {
            // Route BLE library logging to the app logger
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String tag, String msg) {
                    AppLogger.debugTag(tag, msg);
                }

                @Override
                public void e(String tag, String msg) {
                    AppLogger.errorTag(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    AppLogger.warnTag(tag, msg);
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getConfigKey() {
        return "DR2863";
    }

    @Override
    public String getPlugin() {
        return "Mai2863HisiDashCamIntl";
    }

    @Override
    public String getPluginName() {
        // Resolves the display name from getPlugin() through DashCamUtils, so the name follows
        // whatever string getPlugin returns.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public OtaConfig getOtaConfig() {
        // After the base firmware and model pair it passes a second pair carrying a _4G suffix.
        // Mai3400DashCam uses the three-argument form, which has no such pair.
        return new OtaConfig(3, "FW_DR2863", "DR2863", "FW_DR2863_4G", "DR2863_4G");
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2860;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Returns three guide images in step order. When DashCamUtils.isSpecialDeviceType() is
        // true, all three are drawables, with the _na variants for steps two and three; otherwise
        // steps two and three are mipmap images. The same check picks the icon in simPluginInfo,
        // so the guide and the icon switch together.
        if (DashCamUtils.isSpecialDeviceType()) {
            return new int[]{R.drawable.dc_ic_4g_active_guide_common_3,
                    R.drawable.dc_ic_4g_active_guide_2_dr2860_na,
                    R.drawable.dc_ic_4g_active_guide_3_dr2860_na};
        }
        return new int[]{R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2860,
                R.mipmap.dc_ic_4g_active_guide_3_dr2860};
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        // Builds a new SimPluginInfo on each call, and the name string is looked up from resources
        // each time rather than cached.
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = DashCamUtils.isSpecialDeviceType() ? R.drawable.dc_ic_4g_active_plugin_v3 :
                R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Anonymous BaseMenuConfig bound to this device that changes only getSensitivityMenus;
        // every other menu answer comes from BaseMenuConfig.
        return new BaseMenuConfig(this) {
            @Override
            public Map<Integer, SettingMenu> getSensitivityMenus() {
                // Builds a new map on each call. Key 0 gets the six-level park monitor menu and
                // key 1 the four-level event detection menu; HashMap.get returns null for any
                // other key.
                Map<Integer, SettingMenu> map = new HashMap<>();
                map.put(0, SettingMenu.PARK_MONITOR_COMMON_SIX_SENSITIVITY);
                map.put(1, SettingMenu.EVNET_DETECT_COMMON_FOUR_SENSITIVITY);
                return map;
            }
        };
    }

    @Override
    public List<DeviceType> supportList() {
        // Returns a fresh list holding one DeviceType, module 127002 with type 127, so callers can
        // change it without affecting later calls.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(127002);
        deviceType.setType(127);
        list.add(deviceType);
        return list;
    }


    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    /**
     * The module argument is not read, so the answer is true for any module, including null.
     */
    @Override
    public boolean support4G(Long module) {
        return true;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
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
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean support4kRearCamera() {
        return true;
    }

    @Override
    public boolean supportMasterLogo() {
        return true;
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_2860;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A900_"};
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_2810_simple_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRTSPRecord() {
        return false;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_2860_snapshot_device;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // Only the CRASH switch is listed, in a new list built on each call.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(DeviceSwitch.SwitchDetail.CRASH);
        return list;
    }

    @Override
    public boolean supportNavRoute() {
        return false;
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        return "V2";
    }

    public Long getChannel() {
        return mChannel;
    }

    /**
     * Only the channel is kept and the deviceType argument is not read; each call overwrites the
     * previous value.
     */
    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        // Three resource ids in order: the large logo, the small logo, then a colour logo.
        return new int[] {
                R.drawable.dc_master_logo_2863_intl,
                R.drawable.dc_master_small_logo_2863_intl,
                R.drawable.mai_color_logo2
        };
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice platformDevice) {
        // Creates a new DeviceDetailFragment2 on every call, passing true as its second argument.
        return DeviceDetailFragment2.newInstance(platformDevice, true);
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {

        // Resolves the country name through BaseApplication.getAppContext() rather than mContext,
        // looking it up again on each call. Returns a one-entry list pairing the name with its
        // drawable.
        return ListUtils.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia),
                R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

}
