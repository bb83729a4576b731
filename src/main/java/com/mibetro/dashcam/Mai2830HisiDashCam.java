/*
 * Defines a dash-cam model as a DashCam subclass. It is a singleton that initializes the BLE stack
 * on construction, with a logger bridged into AppLogger, and then answers the app's capability
 * queries through fixed overrides. Most methods return constants, resource ids or freshly built
 * lists. A few chain together: getVoiceString goes through ctrSetVoiceData to getVoiceArr and
 * getPluginName, and getPluginName goes through getPlugin, so subclasses that override those leaf
 * methods change the assembled text. The only mutable state is the channel stored by
 * setDeviceChannel and read back by getChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.SettingMenuConfigProvider;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter.CardType;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2830HisiDashCam extends DashCam {

    private static final String TAG = "Mai2830HisiDashCam";
    /**
     * Each subclass keeps its own static instance, so getInstance here and getInstance in a
     * subclass yield distinct objects.
     */
    private static Mai2830HisiDashCam sInstance;
    /**
     * Null until setDeviceChannel runs; the last write wins.
     */
    private Long mChannel;

    /**
     * Protected so subclasses reuse this setup; constructing any of them also runs the BLE
     * initialization below.
     */
    protected Mai2830HisiDashCam(Context context) {
        super(context);
        // Any exception from BLE initialization is caught and dropped, so the object is still
        // constructed and returned by getInstance.
        try {
            // Routes the BLE library's e, w and d log levels to AppLogger's error, warn and debug
            // calls, keeping the tag.
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void e(String tag, String msg) {
                    AppLogger.errorTag(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    AppLogger.warnTag(tag, msg);
                }

                @Override
                public void d(String tag, String msg) {
                    AppLogger.debugTag(tag, msg);
                }
            });
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Synchronized lazy creation; only the context from the first call is used, and later
     * arguments are ignored.
     */
    public static synchronized Mai2830HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2830HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A810Pro_"};
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        return new int[]{R.drawable.dc_master_logo_2830, R.drawable.dc_master_small_logo_2830, R.mipmap.starvis_logo};
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public String[] getVoiceArr() {
        // Builds a new array of six localized guide strings on each call. ctrSetVoiceData reads
        // it, so an override of this method changes the voice text.
        return new String[]{mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)};
    }

    /**
     * The type argument is not read, so every type yields the same text.
     */
    @Override
    public String getVoiceString(String type) {
        return ctrSetVoiceData();
    }

    public String ctrSetVoiceData() {
        // Combines the voice strings with the display name through the builder and returns the
        // builder's string form.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String getPluginName() {
        // Resolved from the plugin id, so a subclass that overrides getPlugin gets its own name
        // here without overriding this method.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getPlugin() {
        return "Mai2830HisiDashCam";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_2810_snapshot_device;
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
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2830;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        // Creates a new fragment on each call, passing the device and the true flag through to
        // DeviceDetailFragment2.
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public List<CardType> get4gCardItem() {
        // A fresh list on each call; the cards keep the order in which they are added.
        List<CardType> list = new ArrayList<>();
        list.add(CardType.P2P);
        list.add(CardType.LOC);
        list.add(CardType.FENCE);
        list.add(CardType.ALARM);
        list.add(CardType.TRAFFIC);
        list.add(CardType.OUT_POWER);
        return list;
    }

    @Override
    public boolean support4G(Long videoId) {
        return true;
    }

    @Override
    public boolean supportBleScanOnDevicePage() {
        return false;
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        this.mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean supportRsPanel() {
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
    public boolean supportDetectUploadRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo plugin = new SimPluginInfo();
        // The name is read from resources on each call, so it follows mContext's current locale.
        plugin.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        plugin.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return plugin;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        return new int[]{R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2810,
                R.mipmap.dc_ic_4g_active_guide_3_dr2810};
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // A new list on each call holding only the crash switch; callers can modify it without
        // affecting later calls.
        ArrayList<Integer> uploadAlarmSettingList = new ArrayList<>();
        uploadAlarmSettingList.add(DeviceSwitch.SwitchDetail.CRASH);
        return uploadAlarmSettingList;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Uses the five-argument form with a plain pair of names and a 4G-suffixed pair; a new
        // config is created on each call.
        return new OtaConfig(3, "FW_DR2830", "DR2830",
                "FW_DR2830_4G", "DR2830_4G");
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportMasterLogo() {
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
    public boolean supportRTSPRecord() {
        return false;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // A new provider bound to this instance on each call, so it sees this object's overrides,
        // including those of subclasses.
        return new SettingMenuConfigProvider(this);
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_2830;
    }

    @Override
    public String getConfigKey() {
        return "DR2830";
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        // A single supported module/type pair; the Intl subclass keeps type 99 and changes the
        // module to 99002.
        DeviceType supportType = new DeviceType();
        supportType.setModule(99001);
        supportType.setType(99);
        list.add(supportType);
        return list;
    }
}
