/*
 * Describes one dash cam model to the shared DashCam base by overriding its hooks with fixed
 * values: plugin id, config key, Wi-Fi SSID prefix, image resources, supported device type and
 * settings menu. One lazily created instance is shared through getInstance. Apart from that
 * singleton, only mChannel changes; setDeviceChannel writes it and getChannel reads it. The guide
 * voice texts depend on DashCamUtils.isGeneralDeviceType() and, for general devices, on the
 * application's channel id.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BasicSettingMenus;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MaiDashCam extends DashCam {
    private static final String TAG = "MaiDashCam";
    /**
     * Set once inside the synchronized getInstance and never cleared.
     */
    private static MaiDashCam sInstance;
    /**
     * Null until setDeviceChannel is first called.
     */
    private Long mChannel;

    private MaiDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized so racing first calls build only one instance. Only the first caller's context
     * reaches the constructor, and later arguments are ignored.
     */
    public synchronized static MaiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MaiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "MAIDashCam";
    }

    @Override
    public String getConfigKey() {
        return "DR0002";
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
        return new String[]{"70mai_d01_"};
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
        // deviceType is ignored, and each call overwrites the previous channel.
        mChannel = channel;
    }

    @Override
    public int getOrderIndex() {
        return 3;
    }

    @Override
    public int getPluginIcon() {
        // Returns 0 rather than an R.mipmap id like the other icon getters.
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0002;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai_simple_device_icon;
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
     * General devices get two texts, and all others get six fixed ones, info_2 through info_7.
     */
    @Override
    public String[] getVoiceArr() {
        List<String> voiceList = new ArrayList<>();
        if (DashCamUtils.isGeneralDeviceType()) {
            // Reads the application's channel id, not mChannel. For example, 2001010 picks both
            // _ru texts and 2001011 picks both _en texts.
            long channel = BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelId();
            // these two channels get the Russian voice prompts, all others the English ones
            voiceList.add(channel == 2001009L || channel == 2001010L ? mContext.getString(R.string.dc_70mai_device_guide_voice_info_2_ru) :
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_2_en));
            voiceList.add(channel == 2001009L || channel == 2001010L ? mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_ru) :
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_en));

            return voiceList.toArray(new String[]{});
        }
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_2));
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_3));
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_4));
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_5));
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_6));
        voiceList.add(mContext.getString(R.string.dc_70mai_device_guide_voice_info_7));
        return voiceList.toArray(new String[]{});
    }

    @Override
    public List<DeviceType> supportList() {
        // Each call returns a new mutable list holding one DeviceType with module 8001 and type 8,
        // so callers can change it freely.
        List<DeviceType> list = new ArrayList<>();
        DeviceType type = new DeviceType();
        type.setModule(8001);
        type.setType(8);
        list.add(type);
        return list;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Each call creates a new BasicSettingMenus bound to this instance.
        return new BasicSettingMenus(this);
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_snapshot_device;
    }
}
