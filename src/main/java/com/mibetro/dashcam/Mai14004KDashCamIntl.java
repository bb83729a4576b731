/*
 * Describes a model variant that extends Mai14003KDashCamIntl rather than the standard model. It
 * therefore inherits that class's one-country regulatory list, language-dependent voice phrases
 * and Flutter settings flag. It replaces the device-type record, plugin key, Wi-Fi prefix and
 * firmware update settings. It also overrides the three image resources, which its parent takes
 * from Mai1400DashCam, with the ones Mai14004KDashCam uses.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * DR14004K
 */
public class Mai14004KDashCamIntl extends Mai14003KDashCamIntl {

    private static final String TAG = "Mai14004KDashCamIntl";

    private static Mai14004KDashCamIntl sInstance;
    /**
     * Hides the field of the same name in each ancestor; only this class's setDeviceChannel and
     * getChannel use it.
     */
    private Long mChannel;

    /**
     * Calling the parent's getInstance would return a different object, so this class creates and
     * keeps its own.
     */
    public static synchronized Mai14004KDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai14004KDashCamIntl(context);
        }
        return sInstance;
    }

    public Mai14004KDashCamIntl(Context mContext) {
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
        deviceType.setModule(94006);
        deviceType.setType(94);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public String getPlugin() {
        return "Mai1400DashCam4KIntl";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_M310 Plus 4K_",
        };
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR1400_B61", "DR1400_B61");
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1400_4k_snapshot_device;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1400_4k;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai1400_4k_simple_device_icon;
    }
}
