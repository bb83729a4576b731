/*
 * Builds on Mai7800HisiDashCamIntl, including the Bluetooth setup in its constructor. It changes
 * only the plugin key, the matched module (128001 instead of 128002), the SSID prefix and two
 * flags: it adds RS-panel support and turns regulatory information off. getInstance lazily builds
 * this class's own singleton.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai7800HisiDashCam extends Mai7800HisiDashCamIntl {

    /**
     * This static is separate from the parent's sInstance, so the two classes hand out different
     * objects.
     */
    private static Mai7800HisiDashCam sInstance;

    public Mai7800HisiDashCam(Context context) {
        super(context);
    }

    public static synchronized Mai7800HisiDashCam getInstance(Context context) {
        if (null == sInstance) {
            // Constructing this object runs the parent constructor, which calls
            // BluetoothManager.init.
            sInstance = new Mai7800HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public boolean supportRsPanel() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public String getPlugin() {
        return "Mai7800HisiDashCam";
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(128001);
        deviceType.setType(128);
        list.add(deviceType);
        return list;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_P800_"};
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return false;
    }
}
