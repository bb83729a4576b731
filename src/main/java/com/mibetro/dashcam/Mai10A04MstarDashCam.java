/*
 * Describes one dash cam model that covers two module numbers, 29002 and 29003. The firmware file
 * and OTA config are chosen from the default channel's first five digits: "29003", or no channel
 * at all, selects the A05 image, and anything else selects A04. It also lists two SSID prefixes,
 * turns on offline wheel path support and uses the redesigned settings menu.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.RedesignSettingMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai10A04MstarDashCam extends DashCam {
    private static final String TAG = "Mai10A04MstarDashCam";
    private Long mChannel;
    private static Mai10A04MstarDashCam sInstance;
    /**
     * Compared as text against the first five characters of the default channel number.
     */
    private static final String MODULE_INLAND = "29003";


    private Mai10A04MstarDashCam(Context context) {
        super(context);
    }

    /**
     * The first caller's context builds the single instance; later calls return it unchanged.
     */
    public static synchronized Mai10A04MstarDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai10A04MstarDashCam(context);
        }
        return sInstance;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean support4G(Long module) {
        return false;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getPlugin() {
        return "Mai10A04MstarDashCam";
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channelId) {
        // Stores only the channel id. The firmware choice below reads getDefaultChannel, not this
        // field.
        mChannel = channelId;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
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
    public String getOtaFName() {
        // A null module selects A05. Otherwise the number must have at least five digits or
        // substring throws. Example: 29003 gives "29003" and selects A05; 29002 gives "29002" and
        // selects A04.
        Long module = getDefaultChannel();
        if (module == null || MODULE_INLAND.equals(String.valueOf(module).substring(0, 5))) {
            return "FW_DR0010_A05.lzma";
        } else {
            return "FW_DR0010_A04.lzma";
        }
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Makes the same A05/A04 choice as getOtaFName and must be kept in step with it. The
        // result wraps the file name with the constant arguments 1 and false.
        Long module = getDefaultChannel();
        if (module == null || MODULE_INLAND.equals(String.valueOf(module).substring(0, 5))) {
            return new OtaConfig(1, "FW_DR0010_A05.lzma", false);
        } else {
            return new OtaConfig(1, "FW_DR0010_A04.lzma", false);
        }
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_low_snapshot_device;
    }

    @Override
    public int getOrderIndex() {
        // The only order index below zero among the models shown.
        return -1;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(29002);
        deviceType.setType(29);
        deviceTypes.add(deviceType);

        DeviceType deviceType2 = new DeviceType();
        deviceType2.setModule(29003);
        deviceType2.setType(29);
        deviceTypes.add(deviceType2);
        return deviceTypes;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // Two SSID prefixes, so a network named with either one is recognised as this model.
        return new String[] {
                "70mai_Lite2_",
                "70mai_A500Lite_"
        };
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new RedesignSettingMenuConfig(this);
    }
}
