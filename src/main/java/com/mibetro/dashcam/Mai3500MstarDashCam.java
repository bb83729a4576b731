/*
 * Describes one dash cam model to the app as a DashCam plugin, kept as a single shared instance.
 * supportList ties it to device type 68, module 68001. The other members return fixed capability
 * flags, resource ids, the Wi-Fi SSID prefix and the firmware file name. The voice-control help
 * text is built from the strings in getVoiceArr and the display name from getPluginName.
 * setDeviceChannel records a channel that getChannel later returns.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.MstarMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai3500MstarDashCam extends DashCam {
    private static final String TAG = "Mai3500MstarDashCam";
    /**
     * Holds the one instance, created on the first call to getInstance and then kept.
     */
    private static Mai3500MstarDashCam sInstance;

    private static final String MODULE_INLAND = "68001";

    /**
     * Stays null until setDeviceChannel is called, so getChannel returns null before that.
     */
    private Long mChannel;

    private Mai3500MstarDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances. Only the Context
     * from the first call is kept; the ctx passed on later calls is ignored.
     */
    public static synchronized Mai3500MstarDashCam getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new Mai3500MstarDashCam(ctx);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a fresh one-entry list on every call, so a caller that changes the list does not
        // affect later results.
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(68001);
        deviceType.setType(68);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public int getDashCamCategory() {
        return 4;
    }

    @Override
    public String getPlugin() {
        return "Mai3500MstarDashCam";
    }

    @Override
    public String getPluginName() {
        // The display name is looked up by the plugin key from getPlugin, so renaming that key
        // also changes which name is found.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_stream_media_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_stream_media_simple_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0009;
    }

    @Override
    public String[] getVoiceArr() {
        // Builds a new array from the current Context's resources on each call. Its entries, in
        // this order, are what ctrSetVoiceData turns into the help text.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_10),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_11),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_12),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_13),
        };
    }

    @Override
    public String getVoiceString(String settingKey) {
        // settingKey is not read, so every key gets the same voice-control text.
        return ctrSetVoiceData();
    }

    @Override
    public String getOtaFName() {
        // Whatever getDefaultChannel does, the returned file name is constant and does not depend
        // on the channel.
        getDefaultChannel();
        return "FW_DR3500.lzma";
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
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean useAllVideoType() {
        return true;
    }

    @Override
    public boolean noSDcardStillWorkOn() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean userMstarNewCaptureWorkflow() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }


    @Override
    public boolean support4G(Long channel) {
        return false;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // A single prefix, the same one the international variant returns.
        return new String[]{"70mai_S500_"};
    }

    @Override
    public boolean mstarSendOtaCancelCgi() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // A new MstarMenuConfig bound to this plugin is created on every call.
        return new MstarMenuConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_hisi_stream_media_snapshot;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // Only the channel is stored; deviceType is ignored, and each call overwrites the previous
        // value.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }


    public String ctrSetVoiceData() {
        // Combines the entries of getVoiceArr with the display name from getPluginName, so
        // changing either changes the text that getVoiceString returns.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), this.getPluginName()).toString();
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean deleteLinkBackCam() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return -1;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }
}
