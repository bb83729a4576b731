/*
 * Adapts Mai14004KDashCamIntl to another model. It overrides the plugin key, the matched module
 * (136002, type 136), the OTA settings and the SSID prefix. It forces rear camera, rear-camera
 * photo, rear time-lapse and BLE support on. getSettingConfig returns null here. A private
 * constructor leaves getInstance's lazily built singleton as the only instance.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai8400HisiDashCamIntl extends Mai14004KDashCamIntl {

    /**
     * This static is separate from any sInstance in the parent classes, so this getInstance hands
     * out its own object.
     */
    private static Mai8400HisiDashCamIntl sInstance;

    private Mai8400HisiDashCamIntl(Context context) {
        super(context);
    }

    public static synchronized Mai8400HisiDashCamIntl getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai8400HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "Mai8400HisiDashCamIntl";
    }

    @Override
    public List<DeviceType> supportList() {
        // Every call builds a new one-element list, so callers cannot change what later calls
        // return.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(136002);
        deviceType.setType(136);
        list.add(deviceType);
        return list;
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR8400_B01", "DR8400_B01");
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_R400_"};
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return null;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }
}
