/*
 * Describes a dashcam model to the DashCam base as a lazily created singleton for the module 49001
 * and type 49 pair; its constructor does nothing beyond super. Apart from the channel kept by
 * setDeviceChannel and the name looked up through DashCamUtils, most answers are constants. The
 * time-lapse gallery flag is the inverse of DashCamUtils.isGeneralDeviceType.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.ModelSettingConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2401HisiDashCam extends DashCam {
    private static final String TAG = "Mai2401HisiDashCam";
    private static Mai2401HisiDashCam sInstance;
    private Long mChannel;

    private Mai2401HisiDashCam(Context context) {
        super(context);
    }

    /**
     * Only the first caller's Context builds the instance; later calls reuse it and ignore their
     * argument.
     */
    public static synchronized Mai2401HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2401HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType item = new DeviceType();
        item.setModule(49001);
        item.setType(49);
        list.add(item);
        return list;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType item, Long channel) {
        mChannel = channel;
    }

    @Override
    public boolean support4G(Long aLong) {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public String getPlugin() {
        return "Mai2401HisiDashCam";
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
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new ModelSettingConfig(this);
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2401;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2401;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2401";
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_C460_"};
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return !DashCamUtils.isGeneralDeviceType();
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2401_snapshot_device;
    }
}
