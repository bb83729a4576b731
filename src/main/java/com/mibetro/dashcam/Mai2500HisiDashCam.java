/*
 * Describes a model without BLE to the DashCam framework, with fixed capability flags, resource
 * ids and a single supported device type, and keeps a lazily created shared instance. Unlike the
 * BLE models, its constructor sets up no BluetoothManager logging. The channel from
 * setDeviceChannel is its only mutable state, and its settings come from HisiSettingMenuConfig.
 * OTA is given as a file name through getOtaFName rather than through an OtaConfig.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.HisiSettingMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2500HisiDashCam extends DashCam {

    private static final String TAG = "Mai2500HisiDashCam";

    private static Mai2500HisiDashCam sInstance;

    /**
     * Set by setDeviceChannel and read by getChannel; it is null until set.
     */
    private Long mChannel;

    private Mai2500HisiDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation. The first caller's context is kept for the life of the instance.
     */
    public static synchronized Mai2500HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2500HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2500_snapshot_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr0016;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2500;
    }

    @Override
    public String getPlugin() {
        return "Mai2500HisiDashCam";
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a new one-element list on each call, holding module 41001 of type 41.
        ArrayList<DeviceType> sl = new ArrayList<DeviceType>();
        DeviceType t = new DeviceType();
        t.setModule(41001);
        t.setType(41);
        sl.add(t);
        return sl;
    }

    @Override
    public boolean support4G(Long uid) {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A500S_"};
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        this.mChannel = channel;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2500";
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Builds a new config object bound to this instance on each call.
        return new HisiSettingMenuConfig(this);
    }

}
