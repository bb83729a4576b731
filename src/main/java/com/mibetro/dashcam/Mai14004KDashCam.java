/*
 * Describes a variant of the standard model. It replaces the device-type record, plugin key, Wi-Fi
 * prefix, firmware update settings and three image resources, and inherits the voice phrases,
 * feature flags and settings menu from Mai1400DashCam. Its own channel field backs
 * setDeviceChannel and getChannel, and Mai14004KDouYinDashCam inherits these accessors.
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
public class Mai14004KDashCam extends Mai1400DashCam {

    private static final String TAG = "Mai14004KDashCam";

    private static Mai14004KDashCam sInstance;
    /**
     * Separate from the parent's field of the same name; both accessors here are overridden, so
     * they read and write the same copy.
     */
    private Long mChannel;

    /**
     * Keeps its own lazy instance, and the context from the first caller is kept.
     */
    public static synchronized Mai14004KDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai14004KDashCam(context);
        }
        return sInstance;
    }

    public Mai14004KDashCam(Context mContext) {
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
        // Differs from the sibling classes only in the module value; all of them use type 94.
        deviceType.setModule(94005);
        deviceType.setType(94);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public String getPlugin() {
        return "Mai1400DashCam4K";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1400_4k;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1400_4k_snapshot_device;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_M310 Pro 4K_",
        };
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR1400_A61", "DR1400_A61");
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai1400_4k_simple_device_icon;
    }
    @Override
    public boolean supportFlutterSetting() {
        return true;
    }
}
