/*
 * Adapts the inherited Mai14004KDashCamIntl model to a separate device. It replaces the OTA
 * config, plugin key, SSID prefix and supported device type, turns on BLE and the rear-camera
 * flags, and returns no settings-menu config. All other behaviour comes from the parent, and the
 * class keeps a singleton field of its own.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai1210HisiDashCamIntl extends Mai14004KDashCamIntl {

    /**
     * A static field separate from any in the parent, so this getInstance only ever hands out an
     * instance of this class.
     */
    private static Mai1210HisiDashCamIntl sInstance;

    private Mai1210HisiDashCamIntl(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation; the context from the first call is the one kept.
     */
    public static synchronized Mai1210HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1210HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR1210_B01", "DR1210_B01");
    }

    @Override
    public String getPlugin() {
        return Mai1210HisiDashCamIntl.class.getSimpleName();
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType d = new DeviceType();
        d.setModule(134002);
        d.setType(134);
        list.add(d);
        return list;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_M210_"};
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Replaces the inherited config with null, so callers receive no menu config object for
        // this model.
        return null;
    }
}
