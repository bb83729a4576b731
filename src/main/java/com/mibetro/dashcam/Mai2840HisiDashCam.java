/*
 * Describes one dash cam model to the app by overriding DashCam hooks: a fixed plugin key, one
 * Wi-Fi SSID prefix, image resources, OTA identifiers, one supported device type, and a set of
 * feature flags. getInstance hands out one lazily created shared instance. The constructor also
 * sets up BluetoothManager with a logger that forwards to AppLogger. The display name, voice text
 * and settings menu are all derived from getPlugin() or from this, so a subclass changes them just
 * by overriding getPlugin. The channel given to setDeviceChannel is only stored and read back by
 * getChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.MainSettingMenuProvider;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2840HisiDashCam extends DashCam {

    private static Mai2840HisiDashCam sInstance;
    /**
     * Holds the last channel passed to setDeviceChannel and is null until then; the device type
     * passed with it is not kept.
     */
    private Long mChannel;

    /**
     * Synchronized so two threads can't both see null and build two instances; the Context of the
     * first call is the one kept, and later Contexts are ignored.
     */
    public static synchronized Mai2840HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2840HisiDashCam(context);
        }
        return sInstance;
    }

    public Mai2840HisiDashCam(Context context) {
        super(context);
        // Any exception from BluetoothManager.init is caught and dropped, so the constructor still
        // returns normally.
        try {
            // The logger sends the BLE library's d, e and w calls to the matching AppLogger tag
            // methods and keeps the tag the library passes in.
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String TAG, String message) {
                    AppLogger.debugTag(TAG, message);
                }

                @Override
                public void e(String TAG, String message) {
                    AppLogger.errorTag(TAG, message);
                }

                @Override
                public void w(String TAG, String message) {
                    AppLogger.warnTag(TAG, message);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public String getPlugin() {
        return "Mai2840DashCam";
    }

    @Override
    public String getPluginName() {
        // getPlugin() is a virtual call here, so on a Mai2841HisiDashCam instance the lookup key
        // is "Mai2841HisiDashCam" and not this class's key.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // A new one-element array is built on each call.
        return new String[]{
                "70mai_A400 Pro 4K_"
        };
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2840;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2840;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2840_snapshot_device;
    }

    @Override
    public Integer devicePowerIcon() {
        return R.mipmap.dc_ic_2840_wifi_power;
    }

    /**
     * Combines the six lines from getVoiceArr with the plugin name through DashCamUtils into one
     * explanatory string; getVoiceString returns this.
     */
    public String ctrSetVoiceData() {
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String[] getVoiceArr() {
        // Guide voice strings 2 to 7 in that order, read from mContext on each call.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)
        };
    }

    @Override
    public String getVoiceString(String voiceTag) {
        // The tag is not read, so every tag gets the same full voice explanation.
        return ctrSetVoiceData();
    }

    @Override
    public boolean support4G(Long dashcamId) {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportBleScanOnDevicePage() {
        return true;
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_2840;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is ignored; only the channel is stored.
        this.mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public OtaConfig getOtaConfig() {
        // A new config is built on each call from fixed values; each subclass returns its own pair
        // of identifiers here.
        return new OtaConfig(3, "FW_DR2840", "DR2840");
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public List<DeviceType> supportList() {
        // A new list on each call, holding one DeviceType with module 100001 and type 100.
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(100001);
        deviceType.setType(100);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Passes this, so a subclass that doesn't override this method gets a provider bound to
        // itself.
        return new MainSettingMenuProvider(this);
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice platformDevice) {
        // The true flag is passed unchanged to DeviceDetailFragment2.newInstance.
        return DeviceDetailFragment2.newInstance(platformDevice, true);
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        // Returns false here while supportLiveVideoStatusbar returns true; both 2841 classes
        // override this to return true.
        return false;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }
}
