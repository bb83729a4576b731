/*
 * Describes one dash-cam model to the shared DashCam layer as a lazily created, process-wide
 * singleton. Construction initializes BluetoothManager with a logger that forwards its messages to
 * AppLogger. Nearly every other method returns a fixed capability flag, resource id, identifier
 * string or freshly built list that callers query when showing or configuring the device. The only
 * mutable state is the channel code stored by setDeviceChannel and read back by getChannel.
 * getVoiceString, getVoiceStringNew and getPluginName call the overridable getVoiceArr and
 * getPlugin, so a subclass that overrides those two also changes the derived text.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.Mai1800SettingMenuConfig;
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

public class Mai1800HisiDashCam extends DashCam {
    private static final String TAG =  Mai1800HisiDashCam.class.getSimpleName();
    /**
     * Per-class singleton slot; a subclass that declares its own static field and getInstance gets
     * a separate object from this one.
     */
    private static Mai1800HisiDashCam sInstance;
    /**
     * Last channel code passed to setDeviceChannel; null until that first call.
     */
    private Long mChannel;

    /**
     * Synchronized so two threads racing on the first call cannot build two instances; the context
     * from the first call is kept and later arguments are ignored.
     */
    public static synchronized Mai1800HisiDashCam getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai1800HisiDashCam(context);
        }
        return sInstance;
    }

    /**
     * Protected rather than private so a variant model can extend this class and reuse the
     * Bluetooth setup through super(context).
     */
    protected Mai1800HisiDashCam(Context context) {
        super(context);
        // Any exception from BluetoothManager.init is caught and dropped, so the singleton is
        // still built and returned when Bluetooth setup fails.
        try {
            // Maps the Bluetooth library's error, warning and debug levels one-to-one onto the
            // matching tagged AppLogger calls, keeping the library's own tag.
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
            // Bluetooth setup failures are ignored
        }
    }

    @Override
    public String getPlugin() {
        return Mai1800HisiDashCam.class.getSimpleName();
    }

    /**
     * The device type argument is ignored; each call overwrites the stored channel code, so only
     * the latest one is kept.
     */
    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channelCode) {
        mChannel = channelCode;
    }

    public Long getChannel() {
        return mChannel;
    }



    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_1800;
    }


    @Override
    public boolean supportMasterLogo() {
        return true;
    }

    /**
     * The sources argument is not used; the text comes from the current voice array and the
     * localized plugin name, both looked up on each call.
     */
    @Override
    public String getVoiceString(String sources) {
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String getVoiceStringNew() {
        return DashCamUtils.joinItems(mContext, getVoiceArr());

    }

    /**
     * Resolves six voice-command strings in a fixed order from the context on each call, so the
     * result follows the current locale and each caller gets its own array.
     */
    @Override
    public String[] getVoiceArr() {
        return new String[]{mContext.getString(R.string.dc_70mai_device_guide_voice_info_2), mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4), mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6), mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)};
    }


    @Override
    public boolean isHideMenuSet() {
        return true;

    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    /**
     * Builds a new list on each call with six card types in the order added; the Intl subclass
     * swaps the last two.
     */
    @Override
    public List<CardType> get4gCardItem() {
        List<CardType> list = new ArrayList<>();
        list.add(CardType.P2P);
        list.add(CardType.LOC);
        list.add(CardType.FENCE);
        list.add(CardType.ALARM);
        list.add(CardType.TRAFFIC);
        list.add(CardType.OUT_POWER);
        return list;
    }

    /**
     * Declares the single hardware identity this class handles, module 79001 with type 79; the
     * Intl subclass replaces it with module 79002.
     */
    @Override
    public List<DeviceType> supportList() {
        ArrayList<DeviceType> arrayList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(79001);
        deviceType.setType(79);
        arrayList.add(deviceType);
        return arrayList;
    }

    @Override
    public int getDashCamCategory() {
        return 1;
    }

    /**
     * Answers true for every channel code, null included, because the argument is never read.
     */
    @Override
    public boolean support4G(Long channelCode) {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    /**
     * The second and third arguments are the same strings getOtaFName and getConfigKey return, so
     * changing one of them alone makes the three disagree.
     */
    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR1800", "DR1800", "FW_DR1800_4G", "DR1800_4G");
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_1800_snapshot_device;
    }


    @Override
    public String getOtaFName() {
        return "FW_DR1800";
    }

    @Override
    public String getConfigKey() {
        return "DR1800";
    }


    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;

    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_dr1800_add_device_pic;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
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
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportP2PResend() {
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
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(DeviceSwitch.SwitchDetail.CRASH);
        return list;
    }

    @Override
    public boolean deleteLinkBackCam() {
        return true;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1800;
    }

    @Override
    public int getGuideWorkMode() {
        return 2;
    }

    /**
     * The lookup key is getPlugin(), which each class overrides, so a subclass gets its own name
     * without overriding this method.
     */
    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportBleScanOnDevicePage() {
        return false;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }


    @Override
    public boolean isUseSmallVideo() {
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

    @Override
    public int[] getPluginMasterLogoRes() {
        return new int[]{R.drawable.dc_master_logo_1800, R.drawable.dc_master_small_logo_1800, R.mipmap.starvis_logo};
    }

    @Override
    public int[] simPluginActiveStepRes() {
        return new int[]{R.drawable.dc_ic_4g_active_guide_common_2,R.mipmap.dc_ic_4g_active_guide_2_dr1800, R.mipmap.dc_ic_4g_active_guide_3_dr1800};
    }

    /**
     * Returns a new menu configuration bound to this device on each call; the Intl subclass
     * returns MainMenuConfig instead.
     */
    @Override
    public com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig getSettingConfig() {
        return new Mai1800SettingMenuConfig(this);
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_M800_"
        };
    }
}
