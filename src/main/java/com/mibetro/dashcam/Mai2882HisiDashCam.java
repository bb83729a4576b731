/*
 * Describes another dash cam model through DashCam overrides, mostly constant flags, resource ids
 * and identifiers. It uses the same lazily created shared instance and registers the same BLE
 * logger in its constructor. It also assembles voice-control help text. getVoiceString ignores its
 * key and calls ctrSetVoiceData, which feeds the six strings from getVoiceArr and the name from
 * getPluginName into DashCamUtils.buildVoiceControlExplain. setDeviceChannel keeps the channel in
 * a field for getChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2882HisiDashCam extends DashCam {

    /**
     * Holds the channel from setDeviceChannel and is null before the first call.
     */
    private Long mChannel;

    private static Mai2882HisiDashCam sInstance;

    /**
     * Returns one shared instance, built on the first call with that call's context; context
     * arguments on later calls are not used.
     */
    public static synchronized Mai2882HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2882HisiDashCam(context);
        }
        return sInstance;
    }

    public Mai2882HisiDashCam(Context context) {
        super(context);
        // Exceptions from BluetoothManager.init are swallowed, so the object is still built if BLE
        // setup throws.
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
    public String getPlugin() {
        return "Mai2882HisiDashCam";
    }

    @Override
    public String getPluginName() {
        // Derives the name from getPlugin(); ctrSetVoiceData passes this same name into the voice
        // text.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Passes a second identifier pair with a _4G suffix after the base firmware and model
        // pair.
        return new OtaConfig(3, "FW_DR2882", "DR2882", "FW_DR2882_4G", "DR2882_4G");
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2882;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Returns three step images in order. There is no device-type branch here, and steps two
        // and three reuse the dr2810 images.
        return new int[]{R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2810,
                R.mipmap.dc_ic_4g_active_guide_3_dr2810};
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        // The icon is fixed to the v2 drawable, with no isSpecialDeviceType check.
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    @Override
    public List<DeviceType> supportList() {
        // Returns a fresh one-element list holding module 124001 with type 124.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(124001);
        deviceType.setType(124);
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
    public boolean supportMasterLogo() {
        return true;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        // Large logo, small logo, then a third logo, reusing the 2830 drawables.
        return new int[] {
                R.drawable.dc_master_logo_2830,
                R.drawable.dc_master_small_logo_2830,
                R.mipmap.starvis_logo
        };
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_2830;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_F800_"};
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_2882_simple_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return 0;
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
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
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
    public boolean supportBLE() {
        return true;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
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
        // Creates a new fragment on each call, with true as the second argument.
        return DeviceDetailFragment2.newInstance(platformDevice, true);
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public String[] getVoiceArr() {
        // Resolves six guide strings from resources on every call, in a fixed order that
        // buildVoiceControlExplain receives unchanged.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)
        };
    }

    @Override
    public String getVoiceString(String key) {
        return ctrSetVoiceData();
    }

    public String ctrSetVoiceData() {
        // Combines getVoiceArr() with getPluginName() through DashCamUtils and converts the result
        // with toString. Nothing is cached, so each call reflects the current resources.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

}
