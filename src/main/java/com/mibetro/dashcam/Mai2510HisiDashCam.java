/*
 * Describes a model with BLE and 4G to the DashCam framework through capability flags, resource
 * ids, a device type, 4G card items, alarm settings, SIM plugin details and OTA names. It
 * registers BLE logging with BluetoothManager when its shared instance is first created and keeps
 * no mutable state of its own after that. Voice-guide text comes from getVoiceArr and
 * getPluginName. getOtaConfig names both the base firmware and a 4G plugin firmware. Lists and
 * arrays are built fresh on each call, so callers may modify what they receive.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.DefaultSettingMenuConfig;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter.CardType;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2510HisiDashCam extends DashCam {

    private static final String TAG = "Mai2510HisiDashCam";

    private static Mai2510HisiDashCam sInstance;

    private Mai2510HisiDashCam(Context context) {
        super(context);
        // Exceptions from BluetoothManager.init are swallowed, so the instance is still created
        // when BLE logging setup fails.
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
     * Synchronized lazy creation. The context from the first call is the one kept.
     */
    public static synchronized Mai2510HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2510HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2510_snapshot_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2510;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2210;
    }

    @Override
    public String getPlugin() {
        return "Mai2510HisiDashCam";
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a new one-element list on each call, holding module 69001 of type 69.
        ArrayList<DeviceType> sl = new ArrayList<DeviceType>();
        DeviceType t = new DeviceType();
        t.setModule(69001);
        t.setType(69);
        sl.add(t);
        return sl;
    }

    @Override
    public boolean support4G(Long uid) {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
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
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }


    @Override
    public String getOtaFName() {
        return "FW_DR2510";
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
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public String[] getVoiceArr() {
        // Returns six guide strings, info_2 through info_7, read from mContext on each call.
        return new String[]{mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)

        };
    }

    @Override
    public String getVoiceString(String mSn) {
        // The serial number is ignored. The text is built from the six guide lines and the plugin
        // name resolved through getPlugin.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A510_"};
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Uses DefaultSettingMenuConfig rather than the Hisi config used by the 2500 classes, and
        // builds a new one on each call.
        return new DefaultSettingMenuConfig(this);
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public List<CardType> get4gCardItem() {
        // Builds a fresh ArrayList on each call, so the six card types keep the order in which
        // they are added: P2P, LOC, FENCE, ALARM, TRAFFIC, OUT_POWER.
        List<CardType> cardItems = new ArrayList<>();
        cardItems.add(CardType.P2P);
        cardItems.add(CardType.LOC);
        cardItems.add(CardType.FENCE);
        cardItems.add(CardType.ALARM);
        cardItems.add(CardType.TRAFFIC);
        cardItems.add(CardType.OUT_POWER);
        return cardItems;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // Only the CRASH switch is listed, in a new list on each call.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(DeviceSwitch.SwitchDetail.CRASH);
        return list;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportP2PLiveTime() {
        return false;
    }

    @Override
    public boolean supportNavRoute() {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        return "V1";
    }

    @Override
    public String getConfigKey() {
        // This key is the base firmware model name also used in getOtaConfig.
        return "DR2510";
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice deviceBean) {
        return DeviceDetailFragment2.newInstance(deviceBean, true);
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        // Builds a new object on each call. The name is read from mContext and the icon is a
        // drawable id.
        SimPluginInfo pluginInfo = new SimPluginInfo();
        pluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        pluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return pluginInfo;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Returns three step images in this order: a common drawable first, then two DR2510
        // mipmaps.
        final int[] drawables = {R.drawable.dc_ic_4g_active_guide_common_2, R.mipmap.dc_ic_4g_active_guide_2_dr2510, R.mipmap.dc_ic_4g_active_guide_3_dr2510};
        return drawables;
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportNewApiInOutPower() {
        return false;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Uses the five-argument form: after the leading 3, it passes the base firmware pair
        // FW_DR2510/DR2510 and then a 4G pair FW_DR2510_4G/DR2510_4G. getOtaFName above returns
        // the same base file name.
        return new OtaConfig(3, "FW_DR2510", "DR2510", "FW_DR2510_4G", "DR2510_4G");
    }

}
