/*
 * Variant of the 2420 model that keeps all of its parent's behaviour and overrides only the plugin
 * key, device type, Wi-Fi SSID prefix and OTA names. It has its own lazily created instance,
 * separate from the parent's.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2420HisiDouYinDashCam extends Mai2420HisiDashCam {

    private static Mai2420HisiDouYinDashCam sInstance;
    private Long mChannel;

    /**
     * Runs the parent constructor, so BluetoothManager.init is called again with a new logger when
     * this instance is created.
     */
    private Mai2420HisiDouYinDashCam(Context context) {
        super(context);
    }

    public static synchronized Mai2420HisiDouYinDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2420HisiDouYinDashCam(context);
        }
        return sInstance;
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR2420_A02", "DR2420_A02");
    }

    @Override
    public String getPlugin() {
        return "Mai2420DashCamDouYin";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public List<DeviceType> supportList() {
        ArrayList<DeviceType> sl = new ArrayList<DeviceType>();
        DeviceType t = new DeviceType();
        // Uses module 92005 with the same type 92 as the parent's 92003, so the two classes match
        // different devices.
        t.setModule(92005);
        t.setType(92);
        sl.add(t);
        return sl;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A400X3K_"};
    }
}
