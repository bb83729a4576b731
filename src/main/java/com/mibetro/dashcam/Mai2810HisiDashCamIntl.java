/*
 * Describes one dash-cam model to the app by overriding the `DashCam` hooks with fixed answers:
 * the device module and type it matches, the Wi-Fi SSID prefix, the OTA file name, the resource
 * IDs for icons, logos and guides, and a set of feature flags. The one shared instance comes from
 * `getInstance`, whose constructor also sets up the BLE `BluetoothManager` with a logger that
 * forwards to `AppLogger`. The only changing state is the channel stored by `setDeviceChannel`.
 * Whether 4G is supported is asked of the remote config provider at call time, not taken from that
 * channel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.CameraSettingMenuConfig;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2810HisiDashCamIntl extends DashCam {

    private static final String TAG = Mai2810HisiDashCamIntl.class.getSimpleName();

    /**
     * Created on the first `getInstance` call and kept for the life of the process, so it holds
     * the context from that first call.
     */
    private static Mai2810HisiDashCamIntl sInstance;

    /**
     * Stays null until `setDeviceChannel` runs and is then replaced on each call; here it is only
     * read back through `getChannel`.
     */
    private Long mChannel;

    private Mai2810HisiDashCamIntl(Context context) {
        super(context);
        // Any exception thrown by `BluetoothManager.init` is caught and dropped, so the instance
        // is still built and returned even when BLE setup fails.
        try {
            // Sends the BLE library's debug, error and warn output to the matching `AppLogger`
            // call, unchanged in tag and message.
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
     * Being synchronized means two threads calling at the same time for the first time still get
     * one instance; once it exists, the context argument is ignored.
     */
    public synchronized static Mai2810HisiDashCamIntl getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai2810HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a new list on every call with a single entry, module 65001 with type 65, so
        // callers may change it without affecting later calls.
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(65001);
        deviceType.setType(65);
        supportList.add(deviceType);
        return supportList;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // One SSID prefix is returned in a new array on each call.
        return new String[]{
                "70mai_A810"
        };
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public String getConfigKey() {
        return "DR2810";
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2810";
    }

    @Override
    public String getPlugin() {
        // The plugin key is the class's simple name, so renaming the class changes the key that
        // `getPluginName` passes to `DashCamUtils.getPluginName`.
        return Mai2810HisiDashCamIntl.class.getSimpleName();
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getPluginName() {
        // The display name is looked up by the key from `getPlugin`, not stored here.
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
        return R.mipmap.dc_device_illustration_dr2810;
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
        // Returns a new menu config bound to this instance on every call.
        return new CameraSettingMenuConfig(this);
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // A fresh list holding CRASH and then DETACH, in that order.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(DeviceSwitch.SwitchDetail.CRASH);
        list.add(DeviceSwitch.SwitchDetail.DETACH);
        return list;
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
    public Fragment getDeviceDetailFragment(PlatformDevice platformDevice) {
        return DeviceDetailFragment2.newInstance(platformDevice, true);
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean support4G(Long channel) {
        // 4G support is decided by the remote config provider, not by the channel. Without a
        // registered provider the answer is false rather than an exception.
        IConfigProvide provide = RouterUtils.getProvider(IConfigProvide.class);
        return provide != null && provide.isEnabled();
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
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long userData1) {
        // Only `userData1` is kept and `deviceType` is ignored; a later call overwrites the
        // earlier value, and null is stored as given.
        mChannel = userData1;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // Six card types in a fixed order, in a new list on each call; a caller that relies on
        // positions depends on this order.
        List<CardGridAdapter.CardType> list = new ArrayList<>();
        list.add(CardGridAdapter.CardType.P2P);
        list.add(CardGridAdapter.CardType.LOC);
        list.add(CardGridAdapter.CardType.FENCE);
        list.add(CardGridAdapter.CardType.ALARM);
        list.add(CardGridAdapter.CardType.OUT_POWER);
        list.add(CardGridAdapter.CardType.TRAFFIC);
        return list;
    }

    @Override
    public boolean supportNavRoute() {
        return false;
    }

    @Override
    public boolean shouldLaunchBrowserForTrafficService() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportPlugin4gOta() {
        return true;
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public boolean supportMasterLogo(){
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum(){
        return true;
    }

    @Override
    public boolean supportRegulatoryInformation(){
        return true;
    }
    @Override
    public boolean isHideMenuSet(){
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry(){
        // A one-entry list whose label is read from the application context rather than
        // `mContext`, so it follows that context's locale.
        return ListUtils.asList(
                new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public boolean supportDeviceGuide() {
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
    public boolean isUseSmallVideo(){
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility(){
        return false;
    }

    @Override
    public int[] getPluginMasterLogoRes(){
        // Three logo resources in a fixed order; the first two are drawables and the third is a
        // mipmap.
        return new int[] {
                R.drawable.dc_master_logo_2810,
                R.drawable.dc_master_small_logo_2810,
                R.mipmap.starvis_logo
        };
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Three activation step images in order: one shared drawable followed by two
        // model-specific mipmaps.
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2810,
                R.mipmap.dc_ic_4g_active_guide_3_dr2810
        };
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        // A new object on each call, with its name resolved from `mContext` at the moment of the
        // call.
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }
}
