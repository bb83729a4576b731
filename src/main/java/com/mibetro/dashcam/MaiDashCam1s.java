/*
 * Supplies the fixed settings for one dash cam model to the DashCam base: plugin id, firmware file
 * name, SSID prefix, images, three supported device types and a ParkAccMenuConfig menu.
 * getInstance returns a single lazily built instance. After that, mChannel is the only field that
 * changes, and setDeviceChannel sets it. Guide voice texts differ between general and other device
 * types.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.ParkAccMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiDashCam1s extends DashCam {
    private static final String TAG = "MaiDashCam1s";
    /**
     * Created once in the synchronized getInstance and reused afterwards.
     */
    private static MaiDashCam1s sInstance;
    /**
     * Null until setDeviceChannel stores a value.
     */
    private Long mChannel;

    private MaiDashCam1s(Context context) {
        super(context);
    }

    /**
     * The context from the first call is passed to the constructor, and contexts given later are
     * ignored.
     */
    public synchronized static MaiDashCam1s getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiDashCam1s(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "MAIDashCam1s";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0008.lzma";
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
        return new String[]{"70mai_d06_"};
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
        // deviceType is not used, and only the latest channel is kept.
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
        return R.mipmap.dc_device_illustration_dr0008;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai1s_simple_device_icon;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    /**
     * General devices get the two _en texts whatever the channel, and others get info_2 through
     * info_5.
     */
    @Override
    public String[] getVoiceArr() {
        List<String> voiceList = new ArrayList<>();
        if (DashCamUtils.isGeneralDeviceType()) {
            voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_2_en));
            voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_en));
            // The early return keeps the four generic texts out of the general list.
            return voiceList.toArray(new String[]{});
        }
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_2));
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_3));
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_4));
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_5));
        return voiceList.toArray(new String[]{});
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a fresh list on each call with three type-27 entries, added as modules 27001,
        // 27003 and 27002 in that order, not sorted.
        List<DeviceType> list = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(27001);
        type.setType(27);
        list.add(type);
        type = new DeviceType();
        type.setModule(27003);
        type.setType(27);
        list.add(type);
        type = new DeviceType();
        type.setModule(27002);
        type.setType(27);
        list.add(type);
        return list;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Each call creates a new ParkAccMenuConfig for this instance.
        return new ParkAccMenuConfig(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1s_snapshot_device;
    }
}
