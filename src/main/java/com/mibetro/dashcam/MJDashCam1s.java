/*
 * Describes the 1s dash cam model: plugin id, icons, firmware file name, module/type pair and
 * Wi-Fi SSID prefix. It is a lazily created singleton, and it remembers the channel id passed to
 * setDeviceChannel so getChannel can return it.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MJDashCam1s extends DashCam {
    private static final String TAG = "MJDashCam1s";
    /**
     * Holds the last channel id passed in; null before setDeviceChannel is first called.
     */
    private Long mChannel;
    private static MJDashCam1s sInstance;


    private MJDashCam1s(Context context) {
        super(context);
    }

    /**
     * Creates the instance on the first call with that call's context; every later call returns
     * that same object.
     */
    public static synchronized MJDashCam1s getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MJDashCam1s(context);
        }
        return sInstance;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean support4G(Long module) {
        return false;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        // The display name comes from DashCamUtils, keyed by this class's plugin id.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getPlugin() {
        return "MJDashCam1s";
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channelId) {
        // The device type is ignored; only the channel id is kept.
        mChannel = channelId;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mj_device_small_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0004;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mj_1s_simple_device_icon;
    }



    @Override
    public String getOtaFName() {
        return "DashCam1s_0004.lzma";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_midrv2_snapshot_device;
    }

    @Override
    public int getOrderIndex() {
        return 1;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    /**
     * A fresh single-entry list is returned on each call: module 6002 with type 6.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(6002);
        deviceType.setType(6);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[] {
                "MiDashCam1s_v2_"
        };
    }

    public Long getChannel() {
        return mChannel;
    }
}
