/*
 * Describes the rear-view mirror dash cam: plugin id, icons, firmware file, module/type pair and
 * SSID prefix. It also turns on rear camera support and rear camera time-lapse. Unlike the other
 * models shown, it reports category 2 and order index 4. It is a lazily created singleton that
 * keeps the channel id passed to setDeviceChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class MJMirrorDashCam extends DashCam {
    private static final String TAG = "MJMirrorDashCam";
    /**
     * Set only by setDeviceChannel; null until then.
     */
    private Long mChannel;
    private static MJMirrorDashCam sInstance;


    private MJMirrorDashCam(Context context) {
        super(context);
    }

    /**
     * The context from the first call builds the single instance; later contexts are ignored.
     */
    public static synchronized MJMirrorDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MJMirrorDashCam(context);
        }
        return sInstance;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean support4G(Long module) {
        return false;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getPlugin() {
        return "MJMirrorDashCam";
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channelId) {
        // Only the channel id is kept; the device type argument is ignored.
        mChannel = channelId;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mj_mirror_device_small_icon;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr0003;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mj_mirror_simple_device_icon;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR0003.lzma";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mj_mirror_snapshot_device;
    }

    @Override
    public int getOrderIndex() {
        return 4;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(13001);
        deviceType.setType(13);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[] {
                "MiRMCam_v1_"
        };
    }

    public Long getChannel() {
        return mChannel;
    }

    /**
     * Turns on rear camera support for this model.
     */
    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public int getDashCamCategory() {
        return 2;
    }

    /**
     * Turns on time-lapse for the rear camera.
     */
    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }
}
