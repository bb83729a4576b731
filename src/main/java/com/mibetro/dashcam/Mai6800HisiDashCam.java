/*
 * Variant of Mai6500HisiDashCam for type 112, module 112001. It keeps the parent's flags except
 * for four overrides: small video and RTSP recording are turned on, and rear camera and
 * rear-camera photo are turned off. It has its own SSID prefix, OTA settings and six-item voice
 * list. There is one lazily built singleton behind a private constructor, and the channel is kept
 * in this class's own field.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai6800HisiDashCam extends Mai6500HisiDashCam {

    private static final String TAG = "Mai6800HisiDashCam";
    private static Mai6800HisiDashCam sInstance;
    /**
     * Shadows the parent's mChannel; only the overrides in this class use it.
     */
    private Long mChannel;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private Mai6800HisiDashCam(Context context) {
        super(context);
    }

    public static synchronized Mai6800HisiDashCam getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai6800HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        this.mChannel = channel;
    }

    @Override
    public Long getChannel() {
        return mChannel;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public String getPlugin() {
        return "Mai6800HisiDashCam";
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // Every call builds a new one-element list with module 112001 and type 112.
        deviceType.setModule(112001);
        deviceType.setType(112);
        list.add(deviceType);
        return list;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_N800_"};
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR6800", "DR6800");
    }

    @Override
    public String ctrSetVoiceData() {
        StringBuilder voiceArr = DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName());
        return voiceArr.toString();
    }

    @Override
    public String[] getVoiceArr() {
        // There are six entries. The first four match the parent's list in the same order, and two
        // further items follow.
        String[] voiceTypeArr = new String[6];
        voiceTypeArr[0] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_2);
        voiceTypeArr[1] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_20);
        voiceTypeArr[2] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_4);
        voiceTypeArr[3] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_5);
        voiceTypeArr[4] = mContext.getString(R.string.dc_voice_info_24);
        voiceTypeArr[5] = mContext.getString(R.string.dc_voice_info_25);
        return voiceTypeArr;
    }

    @Override
    public String getVoiceString(String newChannelId) {
        return ctrSetVoiceData();
    }

    /**
     * These four overrides change the parent's answers for this model. Everything not overridden,
     * such as rtspLowDelay and supportRearCamTimeLapse, still comes from Mai6500HisiDashCam.
     */
    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean supportRTSPRecord() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return false;
    }

    @Override
    public boolean supportRearCamera() {
        return false;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

}
