/*
 * Variant of Mai5400HisiDashCamIntl that inherits all of its capability flags, voice data and
 * Bluetooth setup. It replaces only the plugin key, the OTA firmware names, the SSID prefix, the
 * supported device pair and the channel storage. Its static singleton is separate from the
 * parent's.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai5401HisiDashCamIntl extends Mai5400HisiDashCamIntl {
    private static final String TAG = Mai5401HisiDashCamIntl.class.getSimpleName();
    private static Mai5401HisiDashCamIntl sInstance;

    protected Mai5401HisiDashCamIntl(Context context) {
        // The parent constructor runs first, and that includes its Bluetooth library init.
        super(context);

    }

    public static synchronized Mai5401HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai5401HisiDashCamIntl(context);
        }
        return sInstance;
    }
    @Override
    public String getPlugin() {
        // This key also changes the name returned by the inherited getPluginName and the voice
        // text built from that name.
        return "Mai5401DashCamIntl";
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR5401", "DR5401");
    }
    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_T400_"};
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypeList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // Module 109002 with type 109 is the only pair listed.
        deviceType.setModule(109002);
        deviceType.setType(109);
        deviceTypeList.add(deviceType);
        return deviceTypeList;
    }

    /**
     * Has the same name as the parent's private field but is a separate field. Both accessors
     * below are overridden, so all reads and writes for this class use this field.
     */
    private Long mChannel;

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channelId) {
        mChannel = channelId;
    }

    @Override
    public Long getChannel() {
        return mChannel;
    }

}
