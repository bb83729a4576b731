/*
 * Describes a dashcam model to the DashCam base as a lazily created singleton for the module 40001
 * and type 40 pair, with a constructor that does nothing beyond super. Most answers are constants,
 * with a channel kept by setDeviceChannel. The regulatory-information and time-lapse-gallery flags
 * both read DashCamUtils.isGeneralDeviceType with opposite sense, so for any one result of that
 * check exactly one of them is true.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.ModelSettingConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2400HisiDashCam extends DashCam {
    private static final String TAG = "Mai2400HisiDashCam";
    private static Mai2400HisiDashCam sInstance;
    private Long mChannel;

    private Mai2400HisiDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy singleton; the Context from the first call is the one kept, and later
     * arguments are ignored.
     */
    public static synchronized Mai2400HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2400HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType item = new DeviceType();
        item.setModule(40001);
        item.setType(40);
        list.add(item);
        return list;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        return ObjectListWrapper.asList(
            new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia)
        );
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
        return "Mai2400HisiDashCam";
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
        return R.mipmap.dc_device_illustration_dr2400;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2400;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2400";
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A400_"};
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return DashCamUtils.isGeneralDeviceType();
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return !DashCamUtils.isGeneralDeviceType();
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2400_snapshot_device;
    }
}
