/*
 * Supplies one dash cam model's fixed values to the DashCam base: plugin id, firmware archive
 * name, SSID prefix, images, one device type and a BasicMenuConfig menu. Its guide voice list has
 * the same two texts for every device type. The time-lapse gallery is offered only when the device
 * type is not general. getInstance builds the single instance on first use, and mChannel is the
 * only field that changes after that.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BasicMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiHisiDashCam2 extends DashCam {
    private static final String TAG = "MaiHisiDashCam2";
    private static MaiHisiDashCam2 sInstance;
    private Long mChannel;

    private MaiHisiDashCam2(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation. Contexts passed after the first call are ignored.
     */
    public synchronized static MaiHisiDashCam2 getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiHisiDashCam2(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "MAIHisiDashCam2";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0007.zip";
    }

    @Override
    public int getDashCamCategory() {
        return 1;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean support4G(Long channelId) {
        return false;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_d05_"};
    }

    @Override
    public int getGuideWorkMode() {
        return 1;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // Stores the channel and drops deviceType, and a later call overwrites it.
        mChannel = channel;
    }

    @Override
    public int getOrderIndex() {
        return 3;
    }

    @Override
    public int getPluginIcon() {
        // Returns 0 instead of an R.mipmap id.
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0007;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi2_simple_device_icon;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi2_device_small_icon;
    }

    @Override
    public String[] getVoiceArr() {
        // Unlike MaiDashCam and MaiDashCam1s, there is no isGeneralDeviceType() check, so this
        // always returns info_2 then info_3.
        List<String> voiceList = new ArrayList<>();
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_2));
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_3));
        return voiceList.toArray(new String[]{});
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call returns a new list with one entry, module 26001 and type 26.
        List<DeviceType> list = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(26001);
        type.setType(26);
        list.add(type);
        return list;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Each call creates a new BasicMenuConfig bound to this instance.
        return new BasicMenuConfig(this);
    }

    @Override
    public boolean supportTimeLapseGallery() {
        // True only when DashCamUtils.isGeneralDeviceType() is false.
        return !DashCamUtils.isGeneralDeviceType();
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi2_snapshot_device;
    }
}
