/*
 * Describes one dash-cam model to the shared DashCam code as a lazily created singleton. It
 * supplies fixed identity strings and icons, a Wi-Fi SSID prefix, an OTA file name, one supported
 * device type, a regulatory entry, a standard menu config and many constant feature flags. The
 * voice-command text is built on demand from four localized strings through DashCamUtils, so
 * getVoiceString, getVoiceStringNew and ctrSetVoiceData all start from getVoiceArr. The only
 * mutable state is the channel that setDeviceChannel stores and getChannel returns.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.StandardSettingMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai1200MstarDashCamIntl extends DashCam {
    private static final String TAG = Mai1200MstarDashCamIntl.class.getSimpleName();
    /**
     * Holds the single instance, which is created on the first getInstance call and then kept in
     * the static field.
     */
    private static Mai1200MstarDashCamIntl sInstance;
    /**
     * Null until setDeviceChannel runs; support4G takes its own channel argument and reads neither
     * that argument nor this field.
     */
    private Long mChannel;

    private Mai1200MstarDashCamIntl(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads cannot both see null and construct twice. Only the first
     * caller's context reaches the constructor, and context arguments on later calls are ignored.
     */
    public static synchronized Mai1200MstarDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1200MstarDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public String[] getVoiceArr() {
        // A new array is built from mContext's string resources on each call. Both voice-text
        // builders below use the items in this order.
        return new String[]{
                mContext.getString(R.string.dc_voice_info_2_en),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_ver2),
                mContext.getString(R.string.dc_voice_info_4_en_ver2),
                mContext.getString(R.string.dc_voice_info_5_en_ver2)
        };
    }

    @Override
    public String getVoiceString(String id) {
        // The id argument is ignored, so every id yields the same text as ctrSetVoiceData.
        return ctrSetVoiceData();
    }

    @Override
    public String getVoiceStringNew() {
        return DashCamUtils.joinItems(mContext, getVoiceArr());
    }

    public String ctrSetVoiceData() {
        // Combines the voice array with the plugin display name through DashCamUtils, then turns
        // the result into a String.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_M200_"};
    }

    @Override
    public String getPlugin() {
        return Mai1200MstarDashCamIntl.class.getSimpleName();
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Always returns a single Malaysia entry whose label is read through the application
        // context rather than mContext.
        return SingletonListCreator.wrapInList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public String getPluginName() {
        // The lookup key is the class's simple name from getPlugin, so renaming the class changes
        // the key.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai1s_simple_device_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1s_snapshot_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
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
    public String getOtaFName() {
        return "FW_DR1200.lzma";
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
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1200;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getGuideWorkMode() {
        return 2;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    @Override
    public int getOrderIndex() {
        return 3;
    }

    /**
     * A fresh list is built per call, holding one entry: module 71002 under type 71.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType d = new DeviceType();
        d.setModule(71002);
        d.setType(71);
        list.add(d);
        return list;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Creates a new StandardSettingMenuConfig bound to this instance on every call.
        return new StandardSettingMenuConfig(this);
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean useAllVideoType() {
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
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean mstarSendOtaCancelCgi() {
        return true;
    }

    @Override
    public boolean userMstarNewCaptureWorkflow() {
        return true;
    }

}
