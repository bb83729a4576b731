/*
 * Defines a second tire-pressure plugin that exists as one lazily created instance. It has its own
 * plugin key, which also drives the display-name lookup, and it supports module 12002 instead of
 * 12001. The icons, order index and channel handling match the other plugin.
 */
package com.mibetro.tirepressure;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import app.tirepressure.TirePressureHelper;

public class MaiTirePressureExternal extends TirePressure {
    private static final String TAG = "MaiTirePressureExternal";

    private static MaiTirePressureExternal sInstance;
    /**
     * Null until setDeviceChannel runs.
     */
    private Long mChannel;

    private MaiTirePressureExternal(Context context) {
        // Stores the application context rather than the passed one, since the instance outlives
        // callers.
        mContext = context.getApplicationContext();
    }

    public static MaiTirePressureExternal getInstance(Context context) {
        // The context passed on later calls is not used.
        if (sInstance == null) {
            sInstance = new MaiTirePressureExternal(context);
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
        return "MaiTirePressureExternal";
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
        // Builds a new one-entry list on each call, pairing module 12002 with type 12.
        List<DeviceType> support = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(12002);
        type.setType(12);
        support.add(type);
        return support;
    }
}
