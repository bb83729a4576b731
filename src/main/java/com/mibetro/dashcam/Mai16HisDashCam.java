/*
 * Describes another dash-cam model to the app through fixed DashCam overrides: icons, one accepted
 * device type, one Wi-Fi prefix, firmware file name and a basic settings menu. Unlike the two
 * other classes it does not initialise the Bluetooth manager in its constructor and reports BLE as
 * unsupported. The same lazy singleton and stored channel pattern applies.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BasicSettingMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai16HisDashCam extends DashCam {

    private static final String TAG = "Mai16HisDashCam";

    /**
     * Set by setDeviceChannel and read by getChannel; null before the first set.
     */
    private Long mChannel;

    private static Mai16HisDashCam sInstance;

    private Mai16HisDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy singleton; only the context from the first call is kept.
     */
    public static synchronized Mai16HisDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai16HisDashCam(context);
        }
        return sInstance;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }



    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean support4G(Long deviceModel) {
        return false;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_0016_snapshot_device;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai16HisDashCam";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A500_"};
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_device_help_dr0016;
    }

    @Override
    public List<DeviceType> supportList() {
        // One device type whose values differ from those of the other two classes.
        List<DeviceType> types = new ArrayList<>();
        DeviceType type;

        type = new DeviceType();
        type.setModule(37001);
        type.setType(37);
        types.add(type);

        return types;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr0016;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0016;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getOtaFName() {
        // Unlike the other classes' firmware names, this one includes a .zip extension.
        return "FW_DR0016.zip";
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Uses the basic menu config rather than the model-specific one, created anew on each
        // call.
        return new BasicSettingMenuConfig(this);
    }
}
