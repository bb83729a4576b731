/*
 * Describes the international variant of the standard model. It has its own device-type record,
 * plugin key, Wi-Fi prefix and firmware update settings, a one-country regulatory list, and voice
 * phrases chosen by the saved app language. The inherited getPluginName and voice-text builders
 * call getPlugin and getVoiceArr on this object, so both overrides reach the name and the
 * announced text. The images and most feature flags stay as in the parent.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DR1400国际版
 */
public class Mai1400DashCamIntl extends Mai1400DashCam {

    private static final String TAG = "Mai1400DashCamIntl";

    private static Mai1400DashCamIntl sInstance;
    /**
     * Shadows the parent's field; this class's setDeviceChannel and getChannel both use this copy,
     * so it reads back null until a channel is set.
     */
    private Long mChannel;

    /**
     * Keeps its own lazy instance, separate from the one Mai1400DashCam.getInstance returns; the
     * first context passed is kept.
     */
    public static synchronized Mai1400DashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1400DashCamIntl(context);
        }
        return sInstance;
    }

    public Mai1400DashCamIntl(Context mContext) {
        super(mContext);
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    @Override
    public Long getChannel() {
        return mChannel;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(94002);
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
        return "Mai1400DashCam2KIntl";
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // An unmodifiable single-entry list whose label is resolved through the application
        // context, not mContext.
        List<RegulatoryInformationBean> list = List.of(
                new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia)
        );
        return list;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_M310 Plus 2K_",
        };
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR1400_B01", "DR1400_B01");
    }

    @Override
    public String[] getVoiceArr() {
        // The stored value is cast to String. With nothing saved, the empty default is compared,
        // so the Chinese phrases are returned only when the saved value equals the localized
        // Chinese label; every other value selects the second array.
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
