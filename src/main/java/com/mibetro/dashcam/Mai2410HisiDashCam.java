/*
 * Describes one dash-cam model to the shared DashCam framework as a lazily created, process-wide
 * singleton. The private constructor is reached only through the synchronized getInstance, and it
 * hooks the BLE library's logging into AppLogger. The other methods are overrides that return
 * constants, or values built from resources and the saved language preference. Callers read them
 * for firmware-update settings, the Wi-Fi SSID prefix to match, the supported device type and
 * module, icons, voice-guide text, 4G plug-in guide images and a set of feature flags.
 * getVoiceString relies on getVoiceArr and getPluginName, and getPluginName keys its lookup on
 * getPlugin. The static instance is the only mutable state.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.MainSettingMenuConfig2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2410HisiDashCam extends DashCam {

    private static final String TAG = "Mai2410HisiDashCam";

    /**
     * Holds the single instance created by getInstance; nothing in this class clears it, so it
     * stays for as long as the class is loaded.
     */
    private static Mai2410HisiDashCam sInstance;

    /**
     * Private, so that getInstance is the only way to build an instance. After the superclass
     * constructor runs, it passes mContext to BluetoothManager.init with a logger that forwards
     * debug, error and warning messages, with tag and text unchanged, to the matching AppLogger
     * methods.
     */
    private Mai2410HisiDashCam(Context context) {
        super(context);

        // Any exception thrown by the init call is caught and dropped, so the constructor still
        // returns an instance when Bluetooth setup fails.
        try {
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

    /**
     * Synchronized so that two threads calling at once cannot each create an instance. The context
     * matters only on the first call; later calls return the existing instance and ignore their
     * argument.
     */
    public synchronized static Mai2410HisiDashCam getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai2410HisiDashCam(context);
        }
        return sInstance;
    }


    @Override
    public String getDeviceAlarmApiVersion() {
        return "V1";
    }

    /**
     * Builds a new OtaConfig on every call from a fixed number and two fixed strings.
     */
    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR2410", "DR2410");
    }

    /**
     * getPluginName passes this key to DashCamUtils, so changing it also changes the name that is
     * looked up.
     */
    @Override
    public String getPlugin() {
        return "Mai2410HisiDashCam";
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2210;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2510;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    /**
     * Returns a single-entry list. The label is read through BaseApplication's application context
     * rather than mContext, and it is paired with a drawable id.
     */
    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        return ListUtils.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia),
                R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new MainSettingMenuConfig2(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2510_snapshot_device;
    }

    /**
     * Picks one of two six-entry string arrays by the saved app language; every entry is read from
     * resources on each call.
     */
    @Override
    public String[] getVoiceArr() {
        // The stored value is compared with the localized label for Chinese. Any value that
        // differs from that label, including the empty default used when nothing is stored,
        // selects the English set.
        String langauge = (String) SharedPrefsUtil.getDefault(mContext, "saved.app.intl.default_language", "");
        if (mContext.getString(R.string.dc_language_chinese).equals(langauge)) {
            return new String[]{
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_7),
            };
        } else {
            return new String[]{
                    mContext.getString(R.string.dc_voice_info_2_en),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_en),
                    mContext.getString(R.string.dc_voice_info_4_en),
                    mContext.getString(R.string.dc_voice_info_5_en_ver2),
                    mContext.getString(R.string.dc_voice_info_6_en),
                    mContext.getString(R.string.dc_voice_info_7_en),
            };
        }
    }

    /**
     * deviceName is not used: the explanation is built from getVoiceArr and getPluginName, then
     * converted to a String.
     */
    @Override
    public String getVoiceString(String deviceName) {
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_A410_"
        };
    }

    /**
     * Three image ids for the 4G plug-in activation guide, in array order; the first is a drawable
     * and the other two are mipmaps.
     */
    @Override
    public int[] simPluginActiveStepRes() {
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2510,
                R.mipmap.dc_ic_4g_active_guide_3_dr2510,
        };
    }

    /**
     * Returns a fresh SimPluginInfo on each call, holding a localized name and a drawable icon id.
     */
    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    /**
     * Builds a new list on each call with one DeviceType whose module is 91002 and type is 91, so
     * a caller that changes the list does not affect later results.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(91002);
        deviceType.setType(91);
        supportList.add(deviceType);
        return supportList;
    }

    /**
     * The list holds only the CRASH switch.
     */
    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(DeviceSwitch.SwitchDetail.CRASH);
        return list;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    /**
     * Returns 0 rather than a resource id, unlike the simple and small icon getters above.
     */
    @Override
    public int getPluginIcon() {
        return 0;
    }

    /**
     * This and the boolean overrides that follow are constant flags: each returns the same value
     * on every call and reads no state.
     */
    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean needOtaPath() {
        return true;
    }

    @Override
    public boolean otaByOkHttpClient() {
        return true;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    /**
     * wheelPath is ignored; the result is false for any argument, null included.
     */
    @Override
    public boolean support4G(Long wheelPath) {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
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
    public boolean supportRTSPRecord() {
        return false;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return false;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return false;
    }

}
