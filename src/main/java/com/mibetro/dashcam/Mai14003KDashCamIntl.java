/*
 * Describes one dash-cam model variant by overriding the standard model's answers: the device-type
 * record it matches, the plugin key, the Wi-Fi name prefix, the firmware update settings, a
 * one-country regulatory list and the voice-command phrases. getPluginName passes getPlugin's key
 * to DashCamUtils. The inherited voice-text builders call getVoiceArr, so they use the phrase list
 * chosen here. Everything else comes from Mai1400DashCam.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DR14003K
 */
public class Mai14003KDashCamIntl extends Mai1400DashCam {

    private static final String TAG = "Mai14003KDashCamIntl";

    private static Mai14003KDashCamIntl sInstance;
    /**
     * Shadows the parent's field of the same name, so a channel stored by this class's
     * setDeviceChannel is read back only through this class's getChannel, and is null until set.
     */
    private Long mChannel;

    /**
     * Lazily creates one shared instance under the class lock; the context from the first call is
     * kept and later arguments are ignored.
     */
    public static synchronized Mai14003KDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai14003KDashCamIntl(context);
        }
        return sInstance;
    }

    public Mai14003KDashCamIntl(Context mContext) {
        super(mContext);
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The device type argument is not used; only the channel is stored.
        mChannel = channel;
    }

    @Override
    public Long getChannel() {
        return mChannel;
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a fresh one-element list on each call, so a caller can change it without
        // affecting later calls.
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(94004);
        deviceType.setType(94);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public String getPlugin() {
        return "Mai1400DashCam3KIntl";
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // List.of gives an unmodifiable list; the label is resolved through the application
        // context rather than mContext.
        List<RegulatoryInformationBean> list = List.of(
                new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia)
        );
        return list;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_M310 Plus 3K_",
        };
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR1400_B51", "DR1400_B51");
    }

    @Override
    public String[] getVoiceArr() {
        // With no saved choice, the empty default is compared. The Chinese phrases are returned
        // only when the saved value equals the localized Chinese label, and any other value
        // selects the second array.
        String def = (String) SharedPrefsUtil.getDefault(mContext, "saved.app.intl.default_language", "");
        if (mContext.getString(R.string.dc_language_chinese).equals(def)) {
            return new String[]{
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_7),
            };
        } else {
            // Both arrays hold six entries, so callers get the same length whichever language is
            // chosen.
            return new String[]{
                    mContext.getString(R.string.dc_voice_info_2_en),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_ver2),
                    mContext.getString(R.string.dc_voice_info_4_en_ver2),
                    mContext.getString(R.string.dc_voice_info_5_en_ver2),
                    mContext.getString(R.string.dc_voice_info_13_en),
                    mContext.getString(R.string.dc_voice_info_14_en),
            };
        }
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }
}
