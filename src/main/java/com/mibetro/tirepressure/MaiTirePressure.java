/*
 * Defines a tire-pressure plugin that exists as one lazily created instance. getPluginName looks
 * up its display name from the key returned by getPlugin, supportList reports the single device
 * type it accepts, and setDeviceChannel stores the channel that getChannel returns.
 */
package com.mibetro.tirepressure;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import app.tirepressure.TirePressureHelper;

public class MaiTirePressure extends TirePressure {
    private static final String TAG = "MaiTirePressure";


    private static MaiTirePressure sInstance;
    /**
     * Null until setDeviceChannel runs.
     */
    private Long mChannel;

    private MaiTirePressure(Context context) {
        // Keeps the application context so the long-lived instance does not hold the caller's
        // context.
        mContext = context.getApplicationContext();
    }

    public static MaiTirePressure getInstance(Context context) {
        // Later calls return the first instance and ignore the context they pass.
        if (sInstance == null) {
            sInstance = new MaiTirePressure(context);
        }
        return sInstance;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.tp_mai_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.tp_mai_simple_device_icon;
    }

    @Override
    public String getPluginName() {
        return TirePressureHelper.getPluginDisplayName(mContext,getPlugin());
    }

    @Override
    public String getPlugin() {
        return "MaiTirePressure";
    }

    @Override
    public int getOrderIndex() {
        return 5;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is ignored, and each call overwrites the previous channel.
        this.mChannel = channel;
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a new one-entry list on each call, pairing module 12001 with type 12.
        List<DeviceType> support = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(12001);
        type.setType(12);
        support.add(type);
        return support;
    }
}
