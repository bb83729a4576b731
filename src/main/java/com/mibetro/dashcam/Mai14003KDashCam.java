/*
 * Variant of Mai1400DashCam with its own OTA config, plugin key, SSID prefix and supported module,
 * plus a channel field of its own. The constructor is public, which lets Mai14003KCustomDashCam
 * call it and also lets other code create instances besides the one that getInstance shares.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai14003KDashCam extends Mai1400DashCam {

    private static final String TAG = Mai14003KDashCam.class.getSimpleName();
    private static Mai14003KDashCam sInstance;

    /**
     * getChannel and setDeviceChannel are both overridden, so reads and writes stay on this field
     * rather than on any channel the parent keeps. The deviceType argument is not used.
     */
    private Long mChannel;

    public Mai14003KDashCam(Context context) {
        super(context);
    }

    public static synchronized Mai14003KDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai14003KDashCam(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        // A fixed key passed to DashCamUtils.getPluginName; the custom subclass overrides it with
        // its own key.
        return "Mai1400DashCam3K";
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR1400_A51", "DR1400_A51");
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_M310 Pro 3K_"};
    }

    @Override
    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    @Override
    public List<DeviceType> supportList() {
        // A fresh list per call with one entry: module 94003 under type 94.
        List<DeviceType> list = new ArrayList<>();
        DeviceType d = new DeviceType();
        d.setModule(94003);
        d.setType(94);
        list.add(d);
        return list;
    }
}
