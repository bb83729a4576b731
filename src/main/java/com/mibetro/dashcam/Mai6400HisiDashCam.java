/*
 * Describes another dashcam model through DashCam hooks, as a lazily created singleton with fixed
 * flags, resources and device codes. Unlike the 5800 classes it does no Bluetooth setup, reports
 * BLE and 4G as unsupported, uses SettingMenuConfigProvider2 for settings and builds OtaConfig
 * with three arguments and no 4G or rear camera names. Voice text comes from the four-entry
 * getVoiceArr, either combined with the plugin name by DashCamUtils.buildVoiceControlExplain or
 * joined by DashCamUtils.joinItems. The stored channel is the only mutable state.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.SettingMenuConfigProvider2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class Mai6400HisiDashCam extends DashCam {
    private static final String TAG = "Mai6400HisiDashCam";
    private static Mai6400HisiDashCam sInstance;

    private Long mChannel;

    /**
     * Synchronized so concurrent first calls create one instance; later context arguments are
     * ignored.
     */
    public static synchronized Mai6400HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai6400HisiDashCam(context);
        }
        return sInstance;
    }

    /**
     * Private, so no subclass exists and getInstance is the only way to create one.
     */
    private Mai6400HisiDashCam(Context context) {
        super(context);
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public List<DeviceType> supportList() {
        // A new one-entry list on each call, module 93001 and type 93.
        List<DeviceType> list = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(93001);
        type.setType(93);
        list.add(type);
        return list;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean deleteLinkBackCam() {
        return false;
    }

    @Override
    public int getDashCamCategory() {
        return 5;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 3;
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Only the version number, firmware name and type are passed; there are no 4G or rear
        // camera names as in the 5800 config.
        return new OtaConfig(3, "FW_DR6400", "DR6400");
    }

    @Override
    public String getPlugin() {
        return "Mai6400HisiDashCam";
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr6500;
    }

    @Override
    public boolean useAllVideoType() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }

    @Override
    public boolean isUseSmallVideo() {
        return false;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public int getGuideWorkMode() {
        return 2;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai6500_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_6500_snapshot_device;
    }

    @Override
    public String[] getVoiceArr() {
        // Four guide strings, fewer than the six of the 5800 model.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_20),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5)};
    }

    /**
     * Combines the four strings with the plugin name looked up from getPlugin.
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
    public String getVoiceStringNew() {
        // Joins the same four strings through DashCamUtils.joinItems, without the plugin name that
        // ctrSetVoiceData passes.
        return DashCamUtils.joinItems(mContext, getVoiceArr());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_N400_"};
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
    public boolean support4G(Long channel) {
        // Returns false for any channel, so the stored channel has no effect here.
        return false;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new SettingMenuConfigProvider2(this);
    }
}
