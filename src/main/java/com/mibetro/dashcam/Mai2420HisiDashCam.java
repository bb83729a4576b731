/*
 * Describes one dash cam model to the shared DashCam framework through fixed capability flags,
 * resource ids, identifiers and OTA names, and keeps one lazily created shared instance per class.
 * Construction registers a logger with BluetoothManager that forwards BLE debug, error and warning
 * messages to AppLogger. The only mutable state is the channel stored by setDeviceChannel and read
 * back by getChannel. Other methods return constants or values built from mContext. Voice-guide
 * text flows from getVoiceString through ctrSetVoiceData, which combines getVoiceArr with
 * getPluginName.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2420HisiDashCam extends DashCam {

    private static Mai2420HisiDashCam sInstance;
    /**
     * Holds the last channel passed to setDeviceChannel and is null until that is called.
     */
    private Long mChannel;

    public Mai2420HisiDashCam(Context context) {
        super(context);
        // Any exception from BluetoothManager.init is caught and dropped, so the instance is still
        // built when BLE logging cannot be set up.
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

    /**
     * Synchronized so that concurrent first calls create only one instance. The context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public static synchronized Mai2420HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2420HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2420_snapshot_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2420;
    }

    @Override
    public String getPluginName() {
        // Resolved through getPlugin(), so a subclass that overrides getPlugin gets its own name
        // without changing this body.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2420;
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_2420;
    }

    @Override
    public String getPlugin() {
        return "Mai2420DashCam";
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a new list on each call, so callers can change it without affecting later
        // results. It holds a single device type: module 92003 of type 92.
        ArrayList<DeviceType> sl = new ArrayList<DeviceType>();
        DeviceType t = new DeviceType();
        t.setModule(92003);
        t.setType(92);
        sl.add(t);
        return sl;
    }

    @Override
    public boolean support4G(@Nullable Long uid) {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A400PRO3K_"};
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        this.mChannel = channel;
    }


    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportRTSPTakePhoto() {
        return false;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public String[] getVoiceArr() {
        // Returns six guide strings, info_2 through info_7, read from mContext in this order on
        // each call.
        return new String[]{mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)
        };
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public String getVoiceString(String mSn) {
        return ctrSetVoiceData();
    }

    public String ctrSetVoiceData() {
        // getVoiceArr and getPluginName are reached through dynamic dispatch, so a subclass
        // override of either changes the text built here.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }
    @Override
    public int getOrderIndex() {
        return 9;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public Integer devicePowerIcon() {
        return R.mipmap.dc_ic_2840_wifi_power;
    }


    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice deviceBean) {
        return DeviceDetailFragment2.newInstance(deviceBean, true);
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Holds the DR2420 firmware names. Subclasses replace the whole config with their own
        // model's names.
        return new OtaConfig(3, "FW_DR2420_A01", "DR2420_A01");
    }

}
