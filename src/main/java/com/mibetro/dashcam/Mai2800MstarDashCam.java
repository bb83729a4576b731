/*
 * Describes one dash-cam model to the DashCam framework as a lazily created singleton that returns
 * fixed identifiers, images and feature flags. Its constructor only calls the superclass.
 * supportBLE and support4G return false, and the settings screen is built from ModelMenuConfig.
 * The only mutable field is the channel stored by setDeviceChannel, and whether regulatory
 * information is shown is decided at run time by DashCamUtils.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.ModelMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2800MstarDashCam extends DashCam {

    private static final String TAG = "Mai2800MstarDashCam";
    private static Mai2800MstarDashCam sInstance;

    private Mai2800MstarDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized so that only one instance is created; the Context passed on later calls is
     * ignored.
     */
    public static synchronized Mai2800MstarDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2800MstarDashCam(context);
        }
        return sInstance;
    }

    private Long mChannel;

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        mChannel = channel;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> typeList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setType(39);
        deviceType.setModule(39001);
        typeList.add(deviceType);
        return typeList;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A800S_"};
    }

    @Override
    public String getOtaFName() {
        // The returned firmware file name includes the .lzma extension.
        return "FW_DR2800.lzma";
    }

    @Override
    public String getPlugin() {
        return "Mai2800MstarDashCam";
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
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_4k_simple_device;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2800;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new ModelMenuConfig(this);
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean support4G(Long deviceType) {
        return false;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return DashCamUtils.isGeneralDeviceType();
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        return ListUtils.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2800_snapshot_device;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }
}
