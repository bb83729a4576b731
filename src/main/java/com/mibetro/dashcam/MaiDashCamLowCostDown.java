/*
 * Gives the DashCam base the fixed values of one model: plugin id, firmware file name, SSID
 * prefix, images, one supported device type and a LegacySettingMenuConfig menu. The instance is a
 * lazily built singleton. mChannel, set by setDeviceChannel, is the only state that changes
 * afterwards. getVoiceArr and getGuideWorkMode are not overridden, so DashCam's versions apply.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.LegacySettingMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiDashCamLowCostDown extends DashCam {
    private static final String TAG = "MaiDashCamLowCostDown";
    private static MaiDashCamLowCostDown sInstance;
    private Long mChannel;

    private MaiDashCamLowCostDown(Context context) {
        super(context);
    }

    /**
     * Synchronized. The first call's context is kept, and later contexts are ignored.
     */
    public synchronized static MaiDashCamLowCostDown getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiDashCamLowCostDown(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        // Uses a mixed-case Mai prefix, unlike the MAI prefix of the other models here, and
        // getPluginName looks the name up by exactly this string.
        return "MaiDashCamLowCostDown";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0010.lzma";
    }

    @Override
    public int getDashCamCategory() {
        return 0;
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
        return new String[]{"70mai_d08_"};
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // Ignores deviceType and overwrites any earlier channel.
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
        return R.mipmap.dc_device_illustration_dr0010;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_mailowcost_simple_device_icon;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSmallIcon() {
        // Shares dc_hisi_device_small_icon with MaiHisiDashCam.
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call returns a new mutable list with one entry, module 29001 and type 29.
        List<DeviceType> list = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(29001);
        type.setType(29);
        list.add(type);
        return list;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Each call creates a new LegacySettingMenuConfig bound to this instance.
        return new LegacySettingMenuConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_low_snapshot_device;
    }
}
