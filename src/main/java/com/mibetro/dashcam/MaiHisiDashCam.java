/*
 * Maps one dash cam model onto the DashCam base with fixed answers for plugin id, firmware archive
 * name, SSID prefix, images, device type and the DashCamSettingMenus menu. It reports an external
 * GPS module and treats only SDSTATUS.NONO as an SD card error. It offers the time-lapse gallery
 * only when the device type is not general. getInstance returns one lazily created instance whose
 * only changing field is mChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.DashCamSettingMenus;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiHisiDashCam extends DashCam {
    private static final String TAG = "MaiHisiDashCam";
    private static MaiHisiDashCam sInstance;
    private Long mChannel;

    private MaiHisiDashCam(Context context) {
        super(context);
    }

    /**
     * The first call's context goes to the constructor, and later ones are ignored.
     */
    public synchronized static MaiHisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiHisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "MAIHisiDashCam";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0005.zip";
    }

    @Override
    public int getDashCamCategory() {
        return 0;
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
        // deviceType is unused, and each call replaces the stored channel.
        mChannel = channel;
    }

    @Override
    public int getOrderIndex() {
        return -1;
    }

    @Override
    public int getPluginIcon() {
        // Returns 0 instead of an R.mipmap id.
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0005;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_simple_device_icon;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_d02_"};
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call returns a fresh list with one entry, module 16001 and type 16.
        List<DeviceType> list = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(16001);
        type.setType(16);
        list.add(type);
        return list;
    }

    @Override
    public boolean isSDErrStatus(SDSTATUS sdStatus) {
        // equals is called on the constant, so a null sdStatus yields false rather than an
        // exception.
        return SDSTATUS.NONO.equals(sdStatus);
    }

    @Override
    public boolean supportTimeLapseGallery() {
        // Negates DashCamUtils.isGeneralDeviceType(), so general devices get false.
        return !DashCamUtils.isGeneralDeviceType();
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Each call creates a new DashCamSettingMenus for this instance.
        return new DashCamSettingMenus(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_snapshot_device;
    }
}
