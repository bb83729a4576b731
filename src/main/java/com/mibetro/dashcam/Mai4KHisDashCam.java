/*
 * Describes one dashcam model for the plugin framework by overriding DashCam's capability flags,
 * resource ids and identification strings. One instance is created lazily by getInstance and
 * shared. setDeviceChannel and getChannel let callers store a channel id on that shared instance
 * and read it back.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.AdasSettingMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai4KHisDashCam extends DashCam {
    private static final String TAG = Mai4KHisDashCam.class.getSimpleName();

    private static Mai4KHisDashCam sInstance;


    private Mai4KHisDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation. The instance keeps the context from the first call, and later
     * context arguments are ignored.
     */
    public static synchronized Mai4KHisDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai4KHisDashCam(context);
        }
        return sInstance;
    }

    @Override
    public boolean support4G(Long channelId) {
        return false;
    }

    @Override
    public String getPlugin() {
        return "MAI4KHisiDashCam";
    }

    @Override
    public String getPluginName() {
        // Looks up the display name through DashCamUtils using the getPlugin key, so changing that
        // key changes the name returned here.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_4k_simple_device;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0011;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // A new menu config is built on every call and is given this instance.
        return new AdasSettingMenuConfig(this);
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // Single-element array of SSID prefixes for this model.
        return new String[]{"70mai_A800_4K_"};
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0011.zip";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_4k_snapshot_device;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public List<DeviceType> supportList() {
        // One-element list pairing module 35001 with type 35.
        List<DeviceType> deviceTypeList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(35001);
        deviceType.setType(35);
        deviceTypeList.add(deviceType);
        return deviceTypeList;
    }

    /**
     * Null until setDeviceChannel runs. Because the instance is shared, every caller sees the last
     * value set.
     */
    private Long mChannel;

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channelId) {
        // Only the channel id is kept; the deviceType argument is not stored.
        mChannel = channelId;
    }

    public Long getChannel() {
        return mChannel;
    }

}
