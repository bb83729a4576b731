/*
 * Gives the DashCam base the fixed values of one model: plugin id, firmware archive name, SSID
 * prefix, images, one device type and a SpecialDeviceMenuConfig menu. It reports a rear camera
 * with rear time-lapse and offers the time-lapse gallery only for non-general device types.
 * externalGpsModule, isSDErrStatus, getVoiceArr and getGuideWorkMode keep DashCam's versions.
 * getInstance lazily builds the one shared instance.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.SpecialDeviceMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiStreamMediaDashCam extends DashCam {
    private static final String TAG = "MaiStreamMediaDashCam";
    private static MaiStreamMediaDashCam sInstance;
    /**
     * Null until setDeviceChannel is called, and read back by getChannel.
     */
    private Long mChannel;

    private MaiStreamMediaDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized so only one instance is built. Later context arguments are ignored.
     */
    public synchronized static MaiStreamMediaDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiStreamMediaDashCam(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "MAIStreamMediaDashCam";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0009.zip";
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
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is ignored, and each call overwrites the stored channel.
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
        return R.mipmap.dc_device_illustration_dr0009;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_stream_media_simple_icon;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_stream_media_small_icon;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_d07_"};
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call returns a new list with one entry, module 30001 and type 30.
        List<DeviceType> list = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(30001);
        type.setType(30);
        list.add(type);
        return list;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        // False whenever DashCamUtils.isGeneralDeviceType() is true.
        return !DashCamUtils.isGeneralDeviceType();
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Each call creates a new SpecialDeviceMenuConfig bound to this instance.
        return new SpecialDeviceMenuConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_hisi_stream_media_snapshot;
    }
}
