/*
 * Describes one dash-cam model to the rest of the app by overriding DashCam's query methods with
 * fixed answers: capability flags, resource ids, the device type and module it matches, its Wi-Fi
 * SSID prefix, its OTA settings and its voice-command list. getInstance lazily builds one shared
 * instance, and the channel given to setDeviceChannel is kept for getChannel. The voice text is
 * built on demand: getVoiceString calls ctrSetVoiceData, which combines getVoiceArr with
 * getPluginName. Because those calls are virtual, a subclass that overrides getVoiceArr or
 * getPlugin changes the result without touching the chain.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.FullSettingMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai6500HisiDashCam extends DashCam {

    private static final String TAG = "Mai6500HisiDashCam";
    /**
     * Lazily created shared instance. Each subclass declares its own static of the same name, so a
     * subclass's getInstance never returns this one.
     */
    private static Mai6500HisiDashCam sInstance;
    /**
     * Channel id from the most recent setDeviceChannel call; null until that call is made.
     */
    private Long mChannel;

    public Mai6500HisiDashCam(Context context) {
        super(context);
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance; the
     * context argument of any later call is ignored.
     */
    public static synchronized Mai6500HisiDashCam getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai6500HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_6500_snapshot_device;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        this.mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }


    @Override
    public boolean deleteLinkBackCam() {
        return false;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }


    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Every call returns a new FullSettingMenuConfig built around this instance.
        return new FullSettingMenuConfig(this);
    }

    @Override
    public int getDashCamCategory() {
        return 5;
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
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public String getPlugin() {
        return "Mai6500HisiDashCam";
    }

    @Override
    public boolean useAllVideoType() {
        return true;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr6500;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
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
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public int getPluginIcon() {
        // 0 is not a valid Android resource id.
        return 0;
    }

    @Override
    public List<DeviceType> supportList() {
        // Every call builds a new one-element list, so a caller that changes it does not affect
        // later results. The single entry pairs module 89001 with type 89.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(89001);
        deviceType.setType(89);
        list.add(deviceType);
        return list;
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR6500", "DR6500");
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_N500_"};
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai6500_simple_device_icon;
    }

    @Override
    public boolean support4G(Long newChannelId) {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    /**
     * Subclasses override this. getVoiceArr and getPluginName are resolved on the runtime object,
     * so a subclass instance passes its own items and name to
     * DashCamUtils.buildVoiceControlExplain.
     */
    public String ctrSetVoiceData() {
        StringBuilder voiceArr = DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName());
        return voiceArr.toString();
    }

    @Override
    public String getVoiceStringNew() {
        return DashCamUtils.joinItems(mContext, getVoiceArr());
    }

    @Override
    public String[] getVoiceArr() {
        // There are exactly four entries, read from string resources in this order. That order is
        // what joinItems and buildVoiceControlExplain receive.
        String[] voiceTypeArr = new String[4];
        voiceTypeArr[0] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_2);
        voiceTypeArr[1] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_20);
        voiceTypeArr[2] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_4);
        voiceTypeArr[3] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_5);
        return voiceTypeArr;
    }

    @Override
    public String getVoiceString(String newChannelId) {
        return ctrSetVoiceData();
    }


    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }


    @Override
    public boolean supportRTSPRecord() {
        return false;
    }


}
