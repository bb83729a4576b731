/*
 * Describes a dash-cam model to the app: the device module and type it matches, the SSID prefix,
 * OTA settings, resource IDs and feature flags, all returned as fixed values from `DashCam`
 * overrides. Its protected constructor sets up the BLE `BluetoothManager` and lets
 * `Mai2820HisiDashCamIntl` extend it. Voice-guide text is built by `getVoiceString` →
 * `ctrSetVoiceData` → `getVoiceArr`, and these calls dispatch to the subclass's overrides. The
 * channel passed to `setDeviceChannel` is stored for the subclass's 4G checks, while this class
 * always reports no 4G.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.DashCamMenuConfig;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2820HisiDashCam extends DashCam {

    private static final String TAG = Mai2820HisiDashCam.class.getSimpleName();

    /**
     * A static field declared in this class, separate from the subclass's own `sInstance`. The two
     * `getInstance` methods therefore return two different objects.
     */
    private static Mai2820HisiDashCam sInstance;

    private Long mChannel;

    /**
     * Protected so that the subclass can call it; every subclass instance also runs this BLE init.
     * Any exception from `init` is caught, so construction still succeeds when BLE setup fails.
     */
    protected Mai2820HisiDashCam(Context context) {
        super(context);
        try {
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String tag, String m) {
                    AppLogger.debugTag(tag, m);
                }

                @Override
                public void e(String tag, String m) {
                    AppLogger.errorTag(tag, m);
                }

                @Override
                public void w(String tag, String m) {
                    AppLogger.warnTag(tag, m);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Lazy and synchronized, so there is only ever one instance of this exact class; the context
     * from the first call is the one that is kept.
     */
    public synchronized static Mai2820HisiDashCam getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai2820HisiDashCam(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // A new list on each call with one entry: module 95001, type 95.
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(95001);
        deviceType.setType(95);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public boolean support4kRearCamera() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_A810SE_"
        };
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }
    @Override
    public String getConfigKey() {
        return "DR2820";
    }

    @Override
    public OtaConfig getOtaConfig() {
        // The subclass returns this same config, with 3, "FW_DR2820" and "DR2820", whenever its 4G
        // check fails.
        return new OtaConfig(3, "FW_DR2820", "DR2820");
    }

    @Override
    public String getPlugin() {
        // A fixed key rather than the class name, so the subclass's own `getPlugin` also changes
        // what `getPluginName` resolves.
        return "Mai2820DashCam";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        // Calls `getPlugin` virtually, so on a subclass instance the name is resolved from the
        // subclass's key.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        return "V2";
    }
    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2820;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_2810_simple_device;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_2810_snapshot_device;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new DashCamMenuConfig(this);
    }

    @Override
    public boolean supportTimeLine() {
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
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public String[] getVoiceArr() {
        // Six localized strings, entries 2 through 7, read from `mContext` into a new array on
        // each call.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)
        };
    }

    public String ctrSetVoiceData() {
        // Both `getVoiceArr` and `getPluginName` are virtual calls, so a subclass that overrides
        // either one changes this text; the builder's result is turned into a plain string.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), this.getPluginName()).toString();
    }

    @Override
    public String getVoiceString(String language) {
        // The `language` argument is not used; the text depends only on `ctrSetVoiceData`.
        return ctrSetVoiceData();
    }

    @Override
    public boolean support4G(Long channel) {
        // Always false here, whatever the channel; the subclass replaces this with a check on the
        // channel value.
        return false;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long userData1) {
        // Keeps only `userData1`, overwriting any earlier value. The subclass's 4G, P2P, OTA and
        // alarm answers all read it back through `getChannel`, so they depend on this call having
        // happened first.
        mChannel = userData1;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice platformDevice) {
        return DeviceDetailFragment2.newInstance(platformDevice, true);
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public boolean supportRTSPRecord() {
        return false;
    }

    @Override
    public boolean supportNavRoute() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportMasterLogo(){
        return true;
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum(){
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath(){
        return true;
    }

    @Override
    public boolean rtspLowDelay(){
        return true;
    }

    @Override
    public Integer getPluginBleFindIcon() {
        // Returned boxed as an `Integer`, matching the overridden signature.
        return R.drawable.dc_ic_ble_find_device_2830;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility(){
        return false;
    }

    @Override
    public int[] getPluginMasterLogoRes(){
        // Three logo resources in a fixed order; the subclass overrides this with its own set.
        return new int[] {
                R.drawable.dc_master_logo_2820,
                R.drawable.dc_master_small_logo_2820,
                R.drawable.mai_color_logo
        };
    }

    @Override
    public boolean isUseSmallVideo(){
        return true;
    }

    @Override
    public boolean isHideMenuSet(){
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public boolean supportRsPanel(){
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
    public SimPluginInfo simPluginInfo() {
        // A new object on each call, with its name taken from `mContext` when called.
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }
}
