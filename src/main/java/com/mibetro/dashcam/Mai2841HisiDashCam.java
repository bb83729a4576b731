/*
 * Variant of Mai2840HisiDashCam that keeps the parent's name lookup, channel storage, voice text
 * and feature flags. It overrides the plugin key, SSID prefix, several image resources, the OTA
 * identifiers and the device module. The parent's getPluginName calls getPlugin(), so the name
 * this class reports comes from its own key.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2841HisiDashCam extends Mai2840HisiDashCam {

    private static Mai2841HisiDashCam sInstance;

    public static synchronized Mai2841HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2841HisiDashCam(context);
        }
        return sInstance;
    }

    /**
     * Public like the parent's constructor; getInstance keeps a shared instance separate from the
     * parent's.
     */
    public Mai2841HisiDashCam(Context context) {
        super(context);
    }

    @Override
    public String getPlugin() {
        return "Mai2841HisiDashCam";
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        // Switches on the status bar flag, which the parent returns as false.
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_A400PRO4K_"
        };
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2420;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2420;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2420_snapshot_device;
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR2841_A01", "DR2841_A01");
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_2420;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // One DeviceType with module 100006 and type 100.
        deviceType.setModule(100006);
        deviceType.setType(100);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }
}
