/*
 * Declares one dash cam model to the DashCam base: plugin id, firmware archive name, SSID prefix,
 * images, device type and the FullFeatureMenuConfig menu. It reports a rear camera with rear
 * time-lapse and an external GPS module, and it treats only SDSTATUS.NONO as an SD error. The
 * time-lapse gallery is offered only for non-general device types. One lazily created instance is
 * shared, and mChannel is its only changing field.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.FullFeatureMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiHisiMirrorDashCam extends DashCam {
    private static final String TAG = "MaiHisiMirrorDashCam";
    private static MaiHisiMirrorDashCam sInstance;
    private Long mChannel;

    private MaiHisiMirrorDashCam(Context context) {
        super(context);
    }

    /**
     * The first caller's context builds the instance, and later contexts are ignored.
     */
    public synchronized static MaiHisiMirrorDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiHisiMirrorDashCam(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "MAIHisiMirrorDashCam";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0006.zip";
    }

    @Override
    public int getDashCamCategory() {
        return 2;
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
    public boolean support4G(Long channelId) {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public boolean externalGpsModule() {
        return true;
    }


    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is ignored, and the newest channel replaces the old one.
        mChannel = channel;
    }

    @Override
    public int getOrderIndex() {
        // Returns 8, unlike the 3 or -1 returned by the other models here.
        return 8;
    }

    @Override
    public int getPluginIcon() {
        // Returns 0 instead of an R.mipmap id.
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0006;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_mirror_simple_device_icon;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_mirror_device_small_icon;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_d03_"};
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call returns a fresh list with one entry, module 18001 and type 18.
        List<DeviceType> list = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(18001);
        type.setType(18);
        list.add(type);
        return list;
    }

    @Override
    public boolean isSDErrStatus(SDSTATUS sdStatus) {
        // equals is called on the constant, so null input returns false.
        return SDSTATUS.NONO.equals(sdStatus);
    }

    @Override
    public boolean supportTimeLapseGallery() {
        // Negation of DashCamUtils.isGeneralDeviceType().
        return !DashCamUtils.isGeneralDeviceType();
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Builds a new FullFeatureMenuConfig for this instance each time.
        return new FullFeatureMenuConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_mirror_snapshot_device;
    }
}
