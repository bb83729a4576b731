/*
 * Variant of Mai14003KDashCam that changes only its identity: the OTA config, plugin key, SSID
 * prefix and supported module. It also turns on the Flutter settings flag. Channel storage and all
 * other behaviour come from the parent, and the class keeps its own singleton field.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai14003KCustomDashCam extends Mai14003KDashCam {
    private static final String TAG = Mai14003KCustomDashCam.class.getSimpleName();
    private static Mai14003KCustomDashCam sInstance;

    private Mai14003KCustomDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation, separate from the parent's getInstance, so the two return
     * different objects.
     */
    public static synchronized Mai14003KCustomDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai14003KCustomDashCam(context);
        }
        return sInstance;
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR1400_A52", "DR1400_A52");
    }

    @Override
    public String getPlugin() {
        // A fixed key rather than the class name; getPluginName looks up the display name with it.
        return "Mai1400DashCam3KCustom";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_M310X 3K_"};
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType d = new DeviceType();
        // Module 94007 under the same type 94 that the parent uses with module 94003.
        d.setModule(94007);
        d.setType(94);
        list.add(d);
        return list;
    }
}
