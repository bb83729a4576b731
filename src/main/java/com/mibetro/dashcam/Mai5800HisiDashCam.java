/*
 * Describes one dashcam model to the rest of the app by overriding DashCam hooks, mostly with
 * fixed feature flags, resource ids, device type codes, OTA file names and a Wi-Fi SSID prefix.
 * One lazily created instance is shared through getInstance, and creating it also initialises
 * BluetoothManager with a logger that forwards to AppLogger. The only mutable state is the channel
 * stored by setDeviceChannel. Voice-guide text is built by passing getVoiceArr and getPluginName
 * to DashCamUtils; both are overridable, so a subclass that changes either also changes the built
 * text.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.HisiDashcamMenuConfig;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class Mai5800HisiDashCam extends DashCam {
    private static final String TAG = "Mai5800HisiDashCam";
    /**
     * Static fields are hidden, not overridden, so the Intl subclass keeps its own instance; this
     * field only ever holds an exact Mai5800HisiDashCam, never the subclass.
     */
    private static Mai5800HisiDashCam sInstance;

    /**
     * Null until setDeviceChannel is first called; only getChannel reads it, and support4G here
     * ignores it.
     */
    private Long mChannel;

    /**
     * Synchronized so concurrent first calls still create one instance; the context from the first
     * call is kept and contexts passed later are ignored.
     */
    public static synchronized Mai5800HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai5800HisiDashCam(context);
        }
        return sInstance;
    }

    /**
     * Protected so the Intl subclass can call it; every construction, the subclass included, runs
     * BluetoothManager.init.
     */
    protected Mai5800HisiDashCam(Context context) {
        super(context);
        // Any exception from init is swallowed, so the instance is still created and returned when
        // Bluetooth setup throws.
        try {
            // Routes the BLE library's d, e and w calls to AppLogger debug, error and warn,
            // passing the tag unchanged.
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
        } catch (Exception ignore) {
        }
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public String getConfigKey() {
        return "DR5800";
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a new list on each call with one entry, module 87001 and type 87; the Intl
        // subclass returns module 87002 with the same type.
        List<DeviceType> list = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(87001);
        type.setType(87);
        list.add(type);
        return list;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // Six card types in this order; the Intl subclass returns the same six with OUT_POWER
        // ahead of TRAFFIC.
        List<CardGridAdapter.CardType> items = new ArrayList<>();
        items.add(CardGridAdapter.CardType.P2P);
        items.add(CardGridAdapter.CardType.LOC);
        items.add(CardGridAdapter.CardType.FENCE);
        items.add(CardGridAdapter.CardType.ALARM);
        items.add(CardGridAdapter.CardType.TRAFFIC);
        items.add(CardGridAdapter.CardType.OUT_POWER);
        return items;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        // Two model logos followed by the starvis logo; the Intl subclass replaces only the first
        // two.
        return new int[]{R.drawable.dc_master_logo_5800, R.drawable.dc_master_small_logo_5800, R.mipmap.starvis_logo};
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_5800;
    }

    @Override
    public Integer getPluginBleOffConnectWifiImageResource() {
        return R.mipmap.dc_ble_off_connect_wifi_image_5800;
    }

    @Override
    public String getPluginName() {
        // The lookup key is getPlugin(), so a subclass that overrides getPlugin gets its own name
        // here.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_5800_simple_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_5800_snapshot_device;
    }

    @Override
    public String[] getVoiceArr() {
        // Six guide strings, suffixes 2 to 7; the Intl subclass replaces this with a choice by
        // saved language.
        return new String[]{mContext.getString(R.string.dc_70mai_device_guide_voice_info_2), mContext.getString(R.string.dc_70mai_device_guide_voice_info_3), mContext.getString(R.string.dc_70mai_device_guide_voice_info_4), mContext.getString(R.string.dc_70mai_device_guide_voice_info_5), mContext.getString(R.string.dc_70mai_device_guide_voice_info_6), mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)};
    }

    /**
     * The calls to getVoiceArr and getPluginName dispatch virtually, so for the Intl subclass this
     * text uses its language-dependent strings and its own plugin name.
     */
    public String ctrSetVoiceData() {
        StringBuilder voiceArr = DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName());
        return voiceArr.toString();
    }

    @Override
    public String getVoiceString(String ssid) {
        // The ssid argument is ignored; every SSID gets the same text.
        return ctrSetVoiceData();
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A810 Plus_"};
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        // The type argument is ignored and each call overwrites the previous channel.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai5800HisiDashCam";
    }

    @Override
    public int[] simPluginActiveStepRes() {
        return new int[]{R.drawable.dc_ic_4g_active_guide_common_2, R.mipmap.dc_ic_4g_active_guide_2_dr5800, R.mipmap.dc_ic_4g_active_guide_3_dr5800};
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        return "V2";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR5800";
    }

    @Override
    public boolean supportMasterLogo() {
        return true;
    }

    @Override
    public boolean supportInsideCamera() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new HisiDashcamMenuConfig(this);
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Main and 4G firmware names and types go through the constructor; the two rear 4K camera
        // fields are set on the object after it is built.
        OtaConfig otaConfig = new OtaConfig(3, "FW_DR5800", "DR5800", "FW_DR5800_4G", "DR5800_4G");
        otaConfig.otaRear4kCameraFileName = "FW_DR5800_4K_REAR";
        otaConfig.otaRear4kCameraType = "DR5800_REAR";
        return otaConfig;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr5800;
    }

    @Override
    public boolean supportDetectUploadInsideCamPhoto() {
        return true;
    }

    @Override
    public boolean supportDetectUploadRearCamPhoto() {
        return true;
    }

    @Override
    public boolean support4G(Long channel) {
        // Returns true for any channel, null included; the Intl subclass replaces this with a
        // runtime config check.
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        ArrayList<Integer> list = new ArrayList<>();
        // Two alarm switches, CRASH then DETACH.
        list.add(DeviceSwitch.SwitchDetail.CRASH);
        list.add(DeviceSwitch.SwitchDetail.DETACH);
        return list;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportNavRoute() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportOfficialSim() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportInsideCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportRTSPRecord() {
        return false;
    }

    @Override
    public boolean supportInsideCamPhoto() {
        return true;
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean supportRsPanel() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public boolean supportBleScanOnDevicePage() {
        return false;
    }

    @Override
    public boolean support4kRearCamera() {
        return true;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }
}
