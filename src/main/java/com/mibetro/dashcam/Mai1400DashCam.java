/*
 * Describes the standard dash-cam model as a DashCam subclass, and the other model classes build
 * on it. It fixes the device-type record, plugin key, Wi-Fi prefix, firmware update settings,
 * image resources, voice-command phrases, category, guide mode, sort order and a set of feature
 * flags. The voice-text methods call getVoiceArr and getPluginName, so a subclass that overrides
 * those changes the announced text without touching the builders. getSettingConfig passes this
 * object to the settings-menu configuration.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.DashCamMenuConfig2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * DR 1400标准版
 */
public class Mai1400DashCam extends DashCam {

    private static final String TAG = "Mai1400DashCam";

    private static Mai1400DashCam sInstance;
    /**
     * Holds the channel from setDeviceChannel. Subclasses that declare a field with the same name
     * and override both accessors keep their channel there instead.
     */
    private Long mChannel;

    /**
     * Lazily creates one instance per process under the class lock; later calls return it whatever
     * context they pass.
     */
    public static synchronized Mai1400DashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1400DashCam(context);
        }
        return sInstance;
    }

    public Mai1400DashCam(Context mContext) {
        super(mContext);
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(94001);
        deviceType.setType(94);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public String getPlugin() {
        return "Mai1400DashCam";
    }

    @Override
    public String getPluginName() {
        // getPlugin is a virtual call, so a subclass that overrides only the key still gets its
        // own name here.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1400;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1400_snapshot_device;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_M310 Pro 2K_",
        };
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR1400_A01", "DR1400_A01");
    }

    @Override
    public String[] getVoiceArr() {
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
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai1400_simple_device_icon;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }


    public String ctrSetVoiceData() {
        // Both inputs are virtual calls, so a subclass's phrases and name are used; the builder's
        // result is returned as a string.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String getVoiceString(String voice) {
        // The argument is ignored; the text is rebuilt from the current phrases on each call.
        return ctrSetVoiceData();
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean support4G(Long channel) {
        // Returns false for any channel, including null.
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean useAllVideoType() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportFlutterSetting() {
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
    public boolean supportMirrorRotate() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public int getDashCamCategory() {
        return 1;
    }

    @Override
    public int getGuideWorkMode() {
        return 2;
    }

    @Override
    public int getOrderIndex() {
        return 3;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    /**
     * 获取默认语音播报字符串
     */
    @Override
    public String getVoiceStringNew() {
        // Also goes through getVoiceArr, so the language choice made by the international
        // subclasses applies here too.
        return DashCamUtils.joinItems(mContext, getVoiceArr());
    }


    @Override
    public BaseMenuConfig getSettingConfig() {
        // Builds a new menu configuration on each call, around this object.
        return new DashCamMenuConfig2(this);
    }


}
