/*
 * Describes the DR2210 model to the app through DashCam overrides: a lazily created singleton that
 * bridges Bluetooth logging to AppLogger on construction and otherwise returns fixed identifiers,
 * resource IDs and capability flags. Its settings come from FullSettingMenuConfig2, and it
 * registers a single device type. It reports no 4G, no BLE and no offline wheel path, but does
 * report rear-camera and small-video support. The channel given to setDeviceChannel is kept for
 * getChannel and is the only value that changes after construction.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.FullSettingMenuConfig2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2210HisiDashCam extends DashCam {
    private static final String TAG = "Mai2210HisiDashCam";

    /**
     * Channel from the most recent setDeviceChannel call; null until then and shared through the
     * single instance.
     */
    private Long mChannel;
    private static Mai2210HisiDashCam sInstance;

    /**
     * Synchronized so that only one instance is ever created; the first caller's Context is the
     * one kept.
     */
    public static synchronized Mai2210HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2210HisiDashCam(context);
        }
        return sInstance;
    }

    private Mai2210HisiDashCam(Context context) {
        super(context);
        // BLE debug, error and warning messages are forwarded unchanged to AppLogger; an Exception
        // thrown by init is caught, so the singleton is still built.
        try {
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String tag, String msg) {
                    AppLogger.debugTag(tag, msg);
                }

                @Override
                public void e(String tag, String msg) {
                    AppLogger.errorTag(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    AppLogger.warnTag(tag, msg);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public String getConfigKey() {
        return "DR2210";
    }

    @Override
    public String getPlugin() {
        return "Mai2210HisiDashCam";
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    @Override
    public List<DeviceType> supportList() {
        // A fresh list with one DeviceType on each call, so callers may change it without side
        // effects.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(70001);
        deviceType.setType(70);
        list.add(deviceType);
        return list;
    }

    @Override
    public String getPluginName() {
        // Looks up the display name through DashCamUtils using the getPlugin identifier.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // A new FullSettingMenuConfig2 bound to this instance is created on every call.
        return new FullSettingMenuConfig2(this);
    }


    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2210;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2210;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2210";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2210_snapshot_device;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean support4G(Long deviceId) {
        return false;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }


    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return false;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean deleteLinkBackCam() {
        return false;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // One SSID prefix in a new array on each call, different from the prefix of the DR2200
        // classes.
        return new String[]{
                "70mai_A200_"
        };
    }
}
