/*
 * Describes one dash-cam model to the rest of the app by overriding DashCam. It is a lazily
 * created singleton that, when first built, installs a Bluetooth logger routing BLE log output
 * into AppLogger, and afterwards answers capability queries, resource IDs and identifiers.
 * getPluginName and getVoiceStringNew derive their text from getPlugin and getVoiceArr through
 * DashCamUtils, so editing those two methods changes the derived strings as well. The channel
 * stored by setDeviceChannel and read by getChannel is the only mutable state; the other methods
 * return constants or objects built afresh on each call.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.Mai2200SettingMenuConfig;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2200HisiDashCam extends DashCam {
    private static final String TAG = "Mai2200HisiDashCam";

    /**
     * Channel last passed to setDeviceChannel; it stays null until that call, and every caller
     * sees the same value because one instance is shared.
     */
    private Long mChannel;
    private static Mai2200HisiDashCam sInstance;

    /**
     * Synchronized so that concurrent first calls still create exactly one instance; the Context
     * of the first call is the one kept, and later Context arguments are ignored once sInstance is
     * set.
     */
    public static synchronized Mai2200HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2200HisiDashCam(context);
        }
        return sInstance;
    }

    private Mai2200HisiDashCam(Context context) {
        super(context);
        // BluetoothManager.init receives a BleLog.Logger whose d, e and w forward the tag and
        // message unchanged to AppLogger's debug, error and warning methods; an Exception thrown
        // by init is caught, so the instance is still created.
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
        // Same config key as the international DR2200 class below, so both variants resolve the
        // same configuration entry.
        return "DR2200";
    }

    @Override
    public String getPlugin() {
        return "Mai2200HisiDashCam";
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
        // A new list is built on every call, holding exactly one DeviceType with the module and
        // type values set below, so a caller that modifies it does not affect later calls.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(47001);
        deviceType.setType(47);
        list.add(deviceType);
        return list;
    }

    @Override
    public String getPluginName() {
        // The display name is looked up by DashCamUtils from the getPlugin identifier, so changing
        // that string changes which name is found.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new Mai2200SettingMenuConfig(this);
    }


    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2200;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2200;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // Fresh list per call; callers receive the five card types in the order they are added
        // here.
        List<CardGridAdapter.CardType> list = new ArrayList<>();
        list.add(CardGridAdapter.CardType.P2P);
        list.add(CardGridAdapter.CardType.LOC);
        list.add(CardGridAdapter.CardType.FENCE);
        list.add(CardGridAdapter.CardType.ALARM);
        list.add(CardGridAdapter.CardType.TRAFFIC);
        return list;
    }

    @Override
    public int getDashCamCategory() {
        return 3;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public String[] getVoiceArr(){
        // Both strings are read from mContext on every call, so the text follows the resources and
        // locale of that context at call time.
        return new String[]{
                mContext.getString(R.string.dc_voice_help_text1),
                mContext.getString(R.string.dc_voice_help_text3)
        };
    }

    @Override
    public String getVoiceStringNew() {
        // Uses the same array as getVoiceArr, combined by DashCamUtils.joinItems.
        return DashCamUtils.joinItems(mContext,getVoiceArr());
    }

    @Override
    public String getVoiceString(String s) {
        String[] voiceArr = getVoiceArr();
        StringBuilder stringBuilder = new StringBuilder();
        // Each item is followed by two newlines and then only the last character is removed, so
        // the items A and B give "A\n\nB\n" with one trailing newline; a null or empty array gives
        // an empty string.
        if (voiceArr != null && voiceArr.length != 0) {
            for (String s1 : voiceArr) {
                stringBuilder.append(s1);
                stringBuilder.append("\n\n");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2200";
    }

    @Override
    public int getGuideWorkMode() {
        return 3;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2200_snapshot_device;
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
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean supportRsPanel() {
        return true;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean support4G(Long deviceId) {
        return true;
    }

    @Override
    public boolean supportVlog() {
        return true;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // A new array of three drawable IDs, one for each 4G activation guide step, in array
        // order.
        return new int[]{R.drawable.dc_ic_4g_active_guide_common_2, R.drawable.dc_ic_4g_active_guide_2_dr2200, R.drawable.dc_ic_4g_active_guide_3_dr2200};
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        // A new SimPluginInfo is built per call, with its name from a localized string of mContext
        // and its icon from a drawable ID.
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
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
    public boolean supportTimeLine() {
        return true;
    }


    @Override
    public String[] getWifiSSidPrefixs() {
        // A single SSID prefix, returned in a new array on every call.
        return new String[]{
                "70mai_X200_"
        };
    }

}
