/*
 * Describes one dash cam model to the rest of the app: its plugin id, icons, product key,
 * supported module/type pair and Wi-Fi SSID prefixes. It is a lazily created singleton, and the
 * channel given through setDeviceChannel is kept for getChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MJDashCam extends DashCam {
    private static final String TAG = "MJDashCam";
    /**
     * Null until setDeviceChannel is called.
     */
    private Long mChannel;
    private static MJDashCam sInstance;


    private MJDashCam(Context context) {
        super(context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized MJDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MJDashCam(context);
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
        // The display name is looked up from the plugin id that getPlugin returns.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getPlugin() {
        return "MJDashCam";
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channelId) {
        // Only the channel id is stored; the device type argument is not used.
        mChannel = channelId;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mj_device_small_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0001;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mj_simple_device_icon;
    }


    /** 商品编号 */
    @Override
    public String getConfigKey() {
        return "DR0001";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mj_snapshot_device;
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
     * Builds a new list on each call, holding one entry: module 6001, type 6.
     */
    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(6001);
        deviceType.setType(6);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // SSID prefixes used to recognise this camera's Wi-Fi network.
        return new String[] {
                "midr-cardvr-v1"
        };
    }

    public Long getChannel() {
        return mChannel;
    }
}
