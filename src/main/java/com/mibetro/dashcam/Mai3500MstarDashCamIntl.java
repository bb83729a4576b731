/*
 * Describes the international edition of the same camera as a separate DashCam plugin and single
 * shared instance. supportList ties it to device type 68, module 68002. It returns the same flags,
 * icons, SSID prefix and firmware file name as the domestic plugin. It differs in its plugin key,
 * its shorter voice-string set and its support for regulatory information, which lists one country
 * entry. A channel set through setDeviceChannel is kept and returned by getChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.MstarMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai3500MstarDashCamIntl extends DashCam {
    private static final String TAG = "Mai3500MstarDashCamIntl";
    /**
     * Holds the one instance. It is separate from the domestic plugin's instance, so each class
     * has its own object.
     */
    private static Mai3500MstarDashCamIntl sInstance;

    /**
     * Null until setDeviceChannel is called; getChannel returns null before then.
     */
    private Long mChannel;

    private Mai3500MstarDashCamIntl(Context context) {
        super(context);
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Only the Context from the
     * first call is kept, and later arguments are ignored.
     */
    public static synchronized Mai3500MstarDashCamIntl getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new Mai3500MstarDashCamIntl(ctx);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // A new one-entry list on each call. The module number here is what separates this plugin
        // from the domestic one, which shares type 68.
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(68002);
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
        return "Mai3500MstarDashCamIntl";
    }

    @Override
    public String getPluginName() {
        // The display name is resolved from this class's own plugin key, so it can differ from the
        // domestic plugin's name.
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
        // Four entries, the English-variant strings, in the order the help text lists them. The
        // array is rebuilt on each call from the current Context.
        return new String[]{
                mContext.getString(R.string.dc_voice_info_2_en),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_ver2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_12_en),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_13_en),
        };
    }

    @Override
    public String getVoiceString(String settingKey) {
        // settingKey is not read; every key yields the same text.
        return ctrSetVoiceData();
    }

    @Override
    public String getOtaFName() {
        // The file name is fixed and matches the domestic plugin's, whatever getDefaultChannel
        // does.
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
        // The same prefix as the domestic plugin, so the prefix alone does not tell the two
        // editions apart.
        return new String[]{"70mai_S500_"};
    }

    @Override
    public boolean mstarSendOtaCancelCgi() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Creates a new MstarMenuConfig for this plugin on every call.
        return new MstarMenuConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_hisi_stream_media_snapshot;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is ignored; each call replaces the stored channel.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }


    public String ctrSetVoiceData() {
        // Built from getVoiceArr and getPluginName, so the text follows this class's four voice
        // strings and name.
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
    public boolean supportRegulatoryInformation() {
        // Turns on the regulatory-information feature that getRegulatoryCountry supplies entries
        // for.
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

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Returns a one-entry list. The country label is resolved through the application context
        // from BaseApplication rather than mContext, paired with its drawable.
        return ObjectListBuilder.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }
}
