/*
 * Describes a variant of Mai14004KDashCam that changes only the device-type record, plugin key,
 * Wi-Fi prefix and firmware update settings. Its images, voice phrases and feature flags come from
 * that parent.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

/**
 * DR14004K抖音版
 */
public class Mai14004KDouYinDashCam extends Mai14004KDashCam {

    private static final String TAG = "Mai14004KDouYinDashCam";

    private static Mai14004KDouYinDashCam sInstance;
    /**
     * This class overrides neither setDeviceChannel nor getChannel, so a channel set through them
     * is stored in Mai14004KDashCam's field.
     */
    private Long mChannel;

    /**
     * Keeps its own lazy instance, separate from the one Mai14004KDashCam.getInstance returns.
     */
    public static synchronized Mai14004KDouYinDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai14004KDouYinDashCam(context);
        }
        return sInstance;
    }

    public Mai14004KDouYinDashCam(Context mContext) {
        super(mContext);
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(94009);
        deviceType.setType(94);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public String getPlugin() {
        return "Mai1400DashCam4KDouYin";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_M310X 4K_",
        };
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR1400_A62", "DR1400_A62");
    }
}
