/*
 * Describes another dash cam model by overriding DashCam's capability flags, resource IDs and
 * builders. It carries one piece of mutable state, the device channel. Construction also starts
 * the Bluetooth manager with a logger that forwards its messages to AppLogger. getInstance hands
 * out a lazily created singleton, and setDeviceChannel stores the channel that getChannel later
 * returns. ctrSetVoiceData and getPluginName are built from other overridable methods, so a
 * subclass that changes getVoiceArr or getPlugin changes their output too.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2862HisiDashCam extends DashCam {

    private static final String TAG = Mai2862HisiDashCam.class.getSimpleName();

    private static Mai2862HisiDashCam sInstance;

    /**
     * Null until setDeviceChannel runs; read back through getChannel.
     */
    private Long mChannel;

    public Long getChannel() {
        return this.mChannel;
    }

    /**
     * Synchronized lazy creation; once the instance exists, later calls ignore their context
     * argument and return it.
     */
    public static synchronized Mai2862HisiDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2862HisiDashCam(context);
        }
        return sInstance;
    }

    public Mai2862HisiDashCam(Context context) {
        super(context);
        // Any exception from Bluetooth initialisation is caught and discarded, so the camera
        // object is still built when the Bluetooth stack fails to start.
        try {
            // Logger adapter that routes error, debug and warning messages from the BLE layer to
            // the matching AppLogger call, with the tag unchanged.
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void e(String tag, String msg) {
                    AppLogger.errorTag(tag, msg);
                }

                @Override
                public void d(String tag, String msg) {
                    AppLogger.debugTag(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    AppLogger.warnTag(tag, msg);
                }
            });
        } catch (Exception ignore) {
        }
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // Only the channel is kept; the deviceType argument is not stored.
        this.mChannel = channel;
    }

    public boolean rtspLowDelay() {
        return true;
    }

    /**
     * Uses the class literal rather than getClass(), so a subclass that does not override this
     * still reports the 2862 name.
     */
    public String getPlugin() {
        return Mai2862HisiDashCam.class.getSimpleName();
    }

    @Override
    public String getConfigKey() {
        return "DR2862";
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType dr2862 = new DeviceType();
        // The single supported entry is module 126001 with type 126.
        dr2862.setModule(126001);
        dr2862.setType(126);
        deviceTypes.add(dr2862);
        return deviceTypes;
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
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        return new int[]{R.drawable.dc_master_logo_2860_intl, R.drawable.dc_master_small_logo_2860_intl, R.drawable.mai_color_logo2};
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR2862", "DR2862", "FW_DR2862_4G", "DR2862_4G");
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_2810_simple_device;
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_2860;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2860;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return null;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean supportRTSPRecord() {
        return false;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A900 Pro_"};
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_2860_snapshot_device;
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
    public boolean support4kRearCamera() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    public String ctrSetVoiceData() {
        // Builds the voice-control explanation from getVoiceArr and getPluginName, both
        // overridable, and flattens the result with toString.
        return DashCamUtils.buildVoiceControlExplain(mContext,
                this.getVoiceArr(),
                this.getPluginName()).toString();
    }

    @Override
    public boolean supportMasterLogo() {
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
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        // A new detail fragment is created on each call, with its boolean flag set to true.
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean support4G(Long channel) {
        return true;
    }


    @Override
    public String getPluginName() {
        // Looks the display name up by getPlugin(), so the name follows whichever subclass
        // override is in effect.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        // The v2 plugin image is used unconditionally here; no device-type check is made.
        simPluginInfo.icon =  R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Three activation-step images in step order, from the same v2 set as the plugin icon.
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2860,
                R.mipmap.dc_ic_4g_active_guide_3_dr2860
        };
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean supportRsPanel() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // A new list on each call, containing only the crash switch.
        ArrayList<Integer> pushList = new ArrayList<>();
        pushList.add(DeviceSwitch.SwitchDetail.CRASH);
        return pushList;
    }
}
