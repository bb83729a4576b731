/*
 * Describes another dashcam model to the DashCam base as a lazily created singleton that answers
 * capability, resource and naming queries, mostly with constants, for the module 82001 and type 82
 * pair. Construction routes the Bluetooth layer's logging into AppLogger, and setDeviceChannel
 * keeps a channel for getChannel. This model also builds a voice-control help text: getVoiceString
 * goes through ctrSetVoiceData, which passes the six prompt strings from getVoiceArr and the name
 * from getPluginName to DashCamUtils.buildVoiceControlExplain.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.HisiSettingConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2211HisiDashCam extends DashCam{

    private static Mai2211HisiDashCam sInstance;
    private Long mChannel;


    private Mai2211HisiDashCam(Context context) {
        super(context);

        // Any exception from BluetoothManager.init is swallowed, so construction finishes even if
        // logging setup fails; each log level maps to the matching AppLogger call.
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
     * Only the first caller's Context is used; every later call gets the same instance regardless
     * of the Context passed.
     */
    public static synchronized Mai2211HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2211HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Returns a newly built single-entry list each time, so callers never share one list.
        List<DeviceType> list = new ArrayList<>();
        DeviceType item = new DeviceType();
        item.setModule(82001);
        item.setType(82);
        list.add(item);
        return list;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType item, Long channel) {
        mChannel = channel;
    }

    @Override
    public boolean support4G(Long aLong) {
        return false;
    }

    @Override
    public boolean deleteLinkBackCam() {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public String getPlugin() {
        return "Mai2211HisiDashCam";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public String getPluginName() {
        // Depends on getPlugin as the lookup key, so both must change together.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Creates a new HisiSettingConfig around this instance on each call.
        return new HisiSettingConfig(this);
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2210;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2211;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2211";
    }

    @Override
    public String[] getVoiceArr() {
        // The six prompts are resolved from mContext on every call, and their order here is the
        // order handed to the help builder.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7),
        };
    }

    @Override
    public String getVoiceString(String s) {
        // The argument is ignored, so every key yields the same full help text.
        return ctrSetVoiceData();
    }

    public String ctrSetVoiceData() {
        // Rebuilds the text on every call from getVoiceArr and getPluginName, so overriding either
        // changes the result; the builder's return value is turned into a String with toString.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A510Lite_"};
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return false;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2211_snapshot_device;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public String getConfigKey() {
        return "DR2211";
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }
}
