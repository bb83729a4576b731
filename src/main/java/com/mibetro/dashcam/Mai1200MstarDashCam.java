/*
 * Describes one dash cam model: plugin id, icons, firmware file, one module/type pair and one SSID
 * prefix. It enables several feature flags, such as video code checks, all video types, an OTA
 * cancel request, a hidden menu, album filter mode, a new capture flow, the timeline and a
 * time-lapse gallery. It also builds voice-control help text from four localized strings. It is a
 * lazily created singleton that keeps the channel id given to setDeviceChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.StandardSettingMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai1200MstarDashCam extends DashCam {
    private static final String TAG = "Mai1200MstarDashCam";
    private Long mChannel;
    private static Mai1200MstarDashCam sInstance;


    private Mai1200MstarDashCam(Context context) {
        super(context);
    }

    /**
     * Only the first call's context is used; every call returns the same object.
     */
    public static synchronized Mai1200MstarDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1200MstarDashCam(context);
        }
        return sInstance;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean support4G(Long module) {
        return false;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getPlugin() {
        return "Mai1200MstarDashCam";
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channelId) {
        // The device type is ignored; the channel id is stored for getChannel.
        mChannel = channelId;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1200;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai1s_simple_device_icon;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR1200.lzma";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1s_snapshot_device;
    }

    @Override
    public int getOrderIndex() {
        return 3;
    }

    @Override
    public int getDashCamCategory() {
        return 1;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(71001);
        deviceType.setType(71);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[] {
                "70mai_M200_"
        };
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public boolean supportCheckVideCode() { return true; }

    @Override
    public boolean useAllVideoType() {
        return true;
    }

    /**
     * Reports true so the OTA flow for this model sends a cancel request.
     */
    @Override
    public boolean mstarSendOtaCancelCgi() {
        return true;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum(){
        return true;
    }

    @Override
    public boolean userMstarNewCaptureWorkflow(){
        return true;
    }

    /**
     * 支持时间轴功能
     */
    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public int getGuideWorkMode() {
        return 2;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new StandardSettingMenuConfig(this);
    }

    @Override
    public String getVoiceStringNew() {
        return DashCamUtils.joinItems(mContext, getVoiceArr());
    }

    @Override
    public String getVoiceString(String firmwareVersion) {
        return ctrSetVoiceData();
    }

    public String ctrSetVoiceData() {
        // Combines the voice strings with the display name from getPluginName and returns the
        // result as a String.
        return DashCamUtils.buildVoiceControlExplain(mContext,getVoiceArr(),getPluginName()).toString();
    }

    @Override
    public String[] getVoiceArr(){
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5)
        };
    }
}
