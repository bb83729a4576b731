/*
 * Gives one model its own identity while keeping everything else from Mai2860HisiDashCamIntl. It
 * replaces the device type and module, the Wi-Fi SSID prefix, the plugin key and the OTA firmware
 * names, and returns true for supportRsButton. It keeps its own lazily created singleton in a
 * static field of this class.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2520HisiDashCamIntl extends Mai2860HisiDashCamIntl {

    private static final String TAG = "Mai2520HisiDashCamIntl";
    private static Mai2520HisiDashCamIntl sInstance;

    public Mai2520HisiDashCamIntl(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation; the Context passed on later calls is ignored once sInstance is
     * set.
     */
    public static synchronized Mai2520HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2520HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Returns a new single-entry list holding type 115 and module 115002.
        List<DeviceType> typeList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setType(115);
        deviceType.setModule(115002);
        typeList.add(deviceType);
        return typeList;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A510Neo_"};
    }

    @Override
    public String getPlugin() {
        return "Mai2520HisiDashCamIntl";
    }

    @Override
    public OtaConfig getOtaConfig() {
        // The base firmware name and model are followed by their _4G counterparts.
        return new OtaConfig(3, "FW_DR2520", "DR2520", "FW_DR2520_4G", "DR2520_4G");
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

}
