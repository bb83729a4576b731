/*
 * Describes one dash-cam model to the rest of the app by overriding DashCam with fixed answers:
 * feature flags, icon and string resources, accepted device types, Wi-Fi name prefixes, firmware
 * file name and 4G activation resources. A single instance is created lazily through getInstance,
 * and its constructor also initialises the Bluetooth manager with a logger that forwards to
 * AppLogger. The only mutable state is the channel, which setDeviceChannel stores and getChannel
 * returns. Name, voice and SIM texts are read from mContext resources on each call rather than
 * cached.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.Mai1500SettingMenuConfig;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai1500HisiDashCam extends DashCam {

    private static final String TAG = "Mai1500HisiDashCam";

    /**
     * Channel last handed to setDeviceChannel; null until that happens, and shared by every user
     * of the singleton.
     */
    private Long mChannel;

    private static Mai1500HisiDashCam sInstance;

    /**
     * Runs only when getInstance finds no instance yet; the Bluetooth manager is initialised here
     * so that its debug, error and warning output lands in AppLogger under the tag the library
     * passes.
     */
    private Mai1500HisiDashCam(Context context) {
        super(context);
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
        } catch (Exception e) {

        }
    }

    /**
     * Synchronized lazy singleton: only the context from the first call is kept, and later calls
     * return the same object whatever context they pass, so the first caller should pass a
     * long-lived context.
     */
    public static synchronized Mai1500HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1500HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public boolean supportP2PSetting() {
        return false;
    }

    @Override
    public boolean supportP2PLiveV2() {
        return false;
    }

    @Override
    public boolean support4G(Long deviceModel) {
        return true;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        List<CardGridAdapter.CardType> itemList = new ArrayList<>();
        itemList.add(CardGridAdapter.CardType.P2P);
        itemList.add(CardGridAdapter.CardType.LOC);
        itemList.add(CardGridAdapter.CardType.FENCE);
        itemList.add(CardGridAdapter.CardType.ALARM);
        itemList.add(CardGridAdapter.CardType.TRAFFIC);
        return itemList;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_1500_snapshot_device;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai1500HisiDashCam";
    }

    @Override
    public String getPluginName() {
        // Looks the display name up by the getPlugin key, so changing that key also changes which
        // name is found.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getVoiceString(String keyword) {
        // Formats the voice command list from getVoiceArr together with the plugin name into one
        // explanatory text.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String getVoiceStringNew() {
        // Unlike getVoiceString, joins the voice items alone, without the plugin name.
        return DashCamUtils.joinItems(mContext, getVoiceArr());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // Three prefixes in a new array each call, so callers can change the array without
        // affecting later calls.
        return new String[]{"70mai_M500_", "Hi- 70Mai-M500-", "HiLink-70Mai-M500-"};
    }

    @Override
    public String[] getVoiceArr() {
        // Six strings read from resources on every call; both voice text methods above depend on
        // this array and its order.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7),
        };
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public List<DeviceType> supportList() {
        // Two entries with the same type value and different module values; both are reported as
        // handled by this class.
        List<DeviceType> types = new ArrayList<>();
        DeviceType type;

        type = new DeviceType();
        type.setModule(42001);
        type.setType(42);
        types.add(type);

        type = new DeviceType();
        type.setModule(42003);
        type.setType(42);
        types.add(type);

        return types;
    }

    @Override
    public int getGuideWorkMode() {
        return 2;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr1500;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1500;
    }

    @Override
    public int getDashCamCategory() {
        return 1;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR1500";
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    @Override
    public String getConfigKey() {
        return "DR1500";
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Creates a fresh menu config on every call, bound to this instance.
        return new Mai1500SettingMenuConfig(this);
    }

    @Override
    public boolean supportBLE() {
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
    public boolean supportTirePress() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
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
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    /**
     * rtsp使用低延时模式
     */
    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    /**
     * 4g激活插件信息
     */
    @Override
    public SimPluginInfo simPluginInfo() {
        // The name is a string resource template filled with whatever getPluginName returns.
        SimPluginInfo info = new SimPluginInfo();
        info.name = mContext.getString(R.string.dc_4g_plugin_info, getPluginName());
        info.icon = R.drawable.dc_ic_4g_active_plugin_v1;
        return info;
    }

    /**
     * 4g激活步骤图标
     */
    @Override
    public int[] simPluginActiveStepRes() {
        // Three step images, returned in the listed order in a new array each call.
        return new int[]{
                R.mipmap.dc_ic_4g_active_guide_1_dr1500,
                R.mipmap.dc_ic_4g_active_guide_2_dr1500,
                R.mipmap.dc_ic_4g_active_guide_3_dr1500,
        };
    }
}
