/*
 * Specializes Mai2840HisiDashCam for another variant. It overrides the plugin id, firmware-update
 * names, SSID prefix and matched module, and keeps the device channel in its own field. The
 * private constructor means only the synchronized getInstance can create it, and it does so once,
 * keeping the first context it receives.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2840DouYinHisiDashCam extends Mai2840HisiDashCam {

    private static Mai2840DouYinHisiDashCam sInstance;
    /**
     * This class's own channel store, written and read only through the two overridden accessors
     * below; it is null until set.
     */
    private Long mChannel;

    private Mai2840DouYinHisiDashCam(Context context) {
        super(context);
    }

    public static synchronized Mai2840DouYinHisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2840DouYinHisiDashCam(context);
        }
        return sInstance;
    }


    @Override
    public OtaConfig getOtaConfig() {
        // Uses the three-argument OtaConfig constructor, creating a new config on each call.
        return new OtaConfig(3, "FW_DR2840_A02", "DR2840_A02");
    }

    @Override
    public String getPlugin() {
        return "Mai2840DouYinDashCam";
    }

    @Override
    public String getPluginName() {
        // Resolves the display name from this class's plugin id.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A400X 4K_"};
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType supportType = new DeviceType();
        supportType.setModule(100005);
        supportType.setType(100);
        list.add(supportType);
        return list;
    }

    @Override
    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        this.mChannel = channel;
    }
}
