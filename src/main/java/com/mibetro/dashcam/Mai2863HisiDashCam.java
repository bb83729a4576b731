/*
 * Reuses Mai2863HisiDashCamIntl for a second model, changing only the supported device entry, the
 * logo, icon and Wi-Fi prefix resources, and a handful of capability flags. It keeps its own
 * singleton apart from the parent's, because it declares its own static instance field.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2863HisiDashCam extends Mai2863HisiDashCamIntl {

    private static Mai2863HisiDashCam sInstance;

    /**
     * Synchronized lazy creation of this class's own instance; later context arguments are
     * ignored.
     */
    public static synchronized Mai2863HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2863HisiDashCam(context);
        }
        return sInstance;
    }

    public Mai2863HisiDashCam(Context context) {
        super(context);
    }

    /**
     * Reports this class's own simple name instead of the parent's.
     */
    public String getPlugin() {
        return Mai2863HisiDashCam.class.getSimpleName();
    }

    @Override
    public List<DeviceType> supportList() {
        // The list holds one entry only, module 127001 with type 127, and the parent's entries are
        // not included.
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType dr2863 = new DeviceType();
        dr2863.setModule(127001);
        dr2863.setType(127);
        deviceTypes.add(dr2863);
        return deviceTypes;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return false;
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
    public boolean supportNavRoute() {
        return true;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_2863_simple_device;
    }

    @Override
    public boolean supportOfficialSim() {
        return true;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        return new int[]{R.drawable.dc_master_logo_2863, R.drawable.dc_master_small_logo_2863, R.drawable.mai_color_logo2};
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_E800_"};
    }
}
