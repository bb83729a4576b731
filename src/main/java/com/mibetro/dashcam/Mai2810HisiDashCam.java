/*
 * Describes one Bluetooth-capable dash-cam model to the DashCam framework as a lazily created,
 * process-wide singleton. Building the singleton routes the BluetoothManager library's logging
 * into AppLogger. Most overrides return fixed identifiers, resource ids and feature flags. The
 * voice-control text is assembled on each request from four guide strings and the plugin name. The
 * only mutable state is the channel kept by setDeviceChannel, and support4G returns true whatever
 * channel is passed.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.CameraSettingMenuConfig;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2810HisiDashCam extends DashCam {

    private static final String TAG = "Mai2810HisiDashCam";
    private static Mai2810HisiDashCam sInstance;

    private Mai2810HisiDashCam(Context context) {
        super(context);
        try {
            // Errors, warnings and debug output from the Bluetooth library are forwarded to
            // AppLogger with the tag and content unchanged.
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void e(String tag, String content) {
                    AppLogger.errorTag(tag, content);
                }

                @Override
                public void w(String tag, String content) {
                    AppLogger.warnTag(tag, content);
                }

                @Override
                public void d(String tag, String content) {
                    AppLogger.debugTag(tag, content);
                }
            });
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Synchronized lazy creation; the Context passed on later calls is ignored once sInstance
     * exists.
     */
    public static synchronized Mai2810HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2810HisiDashCam(context);
        }
        return sInstance;
    }

    /**
     * Null until setDeviceChannel runs; all callers share the last value written.
     */
    private Long mChannel;

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        mChannel = channel;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> typeList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setType(65);
        deviceType.setModule(65002);
        typeList.add(deviceType);
        return typeList;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A810"};
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2810";
    }

    @Override
    public String getPlugin() {
        return "Mai2810HisiDashCam";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }


    @Override
    public String[] getVoiceArr() {
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5)
        };
    }

    /**
     * Calls getVoiceArr() and getPluginName() and passes both to
     * DashCamUtils.buildVoiceControlExplain, then converts the result with toString(), so the text
     * is rebuilt on every call.
     */
    public String ctrSetVoiceData() {
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String getVoiceString(String type) {
        return ctrSetVoiceData();
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_2810_simple_device;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new CameraSettingMenuConfig(this);
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }


    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean support4G(Long channel) {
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
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        // The name is resolved from mContext's resources, and each call returns a new
        // SimPluginInfo.
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Returns three step images in a fixed order: a shared drawable first, then two mipmaps
        // specific to this model.
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2810,
                R.mipmap.dc_ic_4g_active_guide_3_dr2810
        };
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2810;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_2810_snapshot_device;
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
    public boolean supportRearCamera() {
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

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public String getConfigKey() {
        return "DR2810";
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice platformDevice) {
        return DeviceDetailFragment2.newInstance(platformDevice, true);
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        ArrayList<Integer> switchDetailList = new ArrayList<>();
        switchDetailList.add(DeviceSwitch.SwitchDetail.CRASH);
        return switchDetailList;
    }

    @Override
    public boolean supportRsPanel() {
        return true;
    }

    @Override
    public boolean supportMasterLogo() {
        return true;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        // Returns three resources in a fixed order: the large logo, the small logo, then the
        // starvis mipmap.
        return new int[]{
                R.drawable.dc_master_logo_2810,
                R.drawable.dc_master_small_logo_2810,
                R.mipmap.starvis_logo
        };
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // Returns six cards in a fixed order, with OUT_POWER after TRAFFIC as the last entry.
        List<CardGridAdapter.CardType> cardTypes = new ArrayList<>();
        cardTypes.add(CardGridAdapter.CardType.P2P);
        cardTypes.add(CardGridAdapter.CardType.LOC);
        cardTypes.add(CardGridAdapter.CardType.FENCE);
        cardTypes.add(CardGridAdapter.CardType.ALARM);
        cardTypes.add(CardGridAdapter.CardType.TRAFFIC);
        cardTypes.add(CardGridAdapter.CardType.OUT_POWER);
        return cardTypes;
    }
}
