/*
 * Variant of Mai2840HisiDashCam that reuses its Bluetooth setup, images and feature flags. It
 * changes the plugin key, SSID prefix, OTA identifiers and device module, and adds regulatory
 * information. Instances come only from getInstance, because the constructor is private.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2840HisiDashCamIntl extends Mai2840HisiDashCam {

    /**
     * This static field is separate from the parent's, so this class and its parent each hold
     * their own shared instance.
     */
    private static Mai2840HisiDashCamIntl sInstance;
    /**
     * Hides the parent's field of the same name. setDeviceChannel and getChannel are both
     * overridden to use this one, so the two must be changed together to keep reads and writes on
     * the same field.
     */
    private Long mChannel;

    public static synchronized Mai2840HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2840HisiDashCamIntl(context);
        }
        return sInstance;
    }

    private Mai2840HisiDashCamIntl(Context context) {
        super(context);
    }

    @Override
    public String getPlugin() {
        return "Mai2840DashCamIntl";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_A410 Plus 4K_"
        };
    }

    @Override
    public String ctrSetVoiceData() {
        // Same body as the parent's, but getPluginName resolves through this class's key.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String getVoiceString(String voiceTag) {
        return ctrSetVoiceData();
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
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR2840_B01", "DR2840_B01");
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // Module 100002 with type 100, where the parent uses 100001 with the same type.
        deviceType.setModule(100002);
        deviceType.setType(100);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // List.of gives an unmodifiable one-entry list; the label is read through the application
        // context, not mContext.
        return List.of(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia),
                R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

}
