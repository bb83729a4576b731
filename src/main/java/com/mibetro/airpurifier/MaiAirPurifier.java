/*
 * Supplies one air-purifier plugin's fixed identity to the AirPurifier base: plugin key, icons,
 * category label, sort position and the single supported device type. One lazily created instance
 * is kept, and its only changing state is the channel stored by setDeviceChannel and read by
 * getChannel.
 */
package com.mibetro.airpurifier;

import android.content.Context;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import airpurifier.config.PluginUtils;

public class MaiAirPurifier extends AirPurifier {
    private static final String TAG = "MaiAirPurifier";

    private static MaiAirPurifier sInstance;

    private Long mChannel;

    private MaiAirPurifier(Context context) {
        // Keeps the application context, not the caller's, so the long-lived singleton holds no
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Creation is lazy and unsynchronized; the first caller's context is kept and later ones are
     * ignored.
     */
    public static MaiAirPurifier getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiAirPurifier(context);
        }
        return sInstance;
    }

    @Override
    public int getOrderIndex() {
        return 7;
    }
    @Override
    public String getPlugin() {
        return "MaiAirPurifier";
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.ap_mai_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.ap_mai_device_small_icon;
    }

    @Override
    public String getCategoryName() {
        return BaseApplication.getAppContext().getString(R.string.ap_mai_category);
    }

    @Override
    public int getCategoryIcon() {
        return R.mipmap.ap_mai_simple_device_icon;
    }

    @Override
    public int getAirPurifierCategory() {
        return 1;
    }

    @Override
    public String getPluginName() {
        // Resolves the display name from the key returned by getPlugin.
        return PluginUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a new one-element list on each call: module 17001, type 17.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(17001);
        deviceType.setType(17);
        list.add(deviceType);
        return list;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // The device type is ignored; only the latest channel is kept, and it is null until first
        // set.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }
}
