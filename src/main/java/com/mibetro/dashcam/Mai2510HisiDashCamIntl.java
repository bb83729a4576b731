/*
 * Describes one dash-cam model to the shared DashCam framework as a lazily created, process-wide
 * singleton. Most overrides return fixed identifiers, resource ids and feature flags, so callers
 * can ask the object instead of branching on the model. Building the singleton also routes the
 * BluetoothManager library's log output into AppLogger. The only mutable state is the channel that
 * setDeviceChannel stores and getChannel reads back. support4G is the one answer decided at run
 * time, by asking the router for an IConfigProvide service, and the lists and arrays are built
 * fresh on each call.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.DefaultSettingMenuConfig;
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

public class Mai2510HisiDashCamIntl extends DashCam {

    private static final String TAG = "Mai2510HisiDashCamIntl";
    /**
     * Filled by the first getInstance call and then kept for the life of the process.
     */
    private static Mai2510HisiDashCamIntl sInstance;

    private Mai2510HisiDashCamIntl(Context context) {
        super(context);
        try {
            // Each of the three log levels (e, w, d) is passed to AppLogger with the same tag and
            // content, so BLE messages appear with the app's own logs.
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
     * Synchronized so that two threads cannot each build an instance; once sInstance is set, the
     * Context passed on later calls is ignored.
     */
    public static synchronized Mai2510HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2510HisiDashCamIntl(context);
        }
        return sInstance;
    }

    /**
     * Null until setDeviceChannel is first called; because the object is a singleton, every caller
     * reads the most recent value.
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
        deviceType.setType(69);
        deviceType.setModule(69002);
        typeList.add(deviceType);
        return typeList;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A510_"};
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2510";
    }

    @Override
    public String getPlugin() {
        return "Mai2510HisiDashCamIntl";
    }

    @Override
    public String getPluginName() {
        // Looks up the display name through DashCamUtils, keyed by the string from getPlugin(),
        // here "Mai2510HisiDashCamIntl".
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR2510", "DR2510", "FW_DR2510_4G", "DR2510_4G");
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
        return R.mipmap.dc_ic_add_device_dr2510;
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
        return new DefaultSettingMenuConfig(this);
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean shouldLaunchBrowserForTrafficService() {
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
        IConfigProvide provide = RouterUtils.getService(IConfigProvide.class);
        return provide != null && provide.isEnabled();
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
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        List<CardGridAdapter.CardType> cardTypes = new ArrayList<>();
        cardTypes.add(CardGridAdapter.CardType.P2P);
        cardTypes.add(CardGridAdapter.CardType.LOC);
        cardTypes.add(CardGridAdapter.CardType.FENCE);
        cardTypes.add(CardGridAdapter.CardType.ALARM);
        cardTypes.add(CardGridAdapter.CardType.TRAFFIC);
        return cardTypes;
    }

    @Override
    public boolean supportNavRoute() {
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
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        // The name is resolved from mContext's resources on each call, so each call returns a new
        // SimPluginInfo.
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Three resources in a fixed order: a shared drawable first, then two mipmaps specific to
        // this model.
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2510,
                R.mipmap.dc_ic_4g_active_guide_3_dr2510
        };
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2210;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2510_snapshot_device;
    }

    @Override
    public boolean supportRearCamPhoto() {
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
        return "DR2510";
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Returns a one-entry list whose label is resolved through the application context from
        // BaseApplication, not through mContext.
        return ListUtils.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        return "V2";
    }

    @Override
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice platformDevice) {
       return DeviceDetailFragment2.newInstance(platformDevice,true);
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // Returns a new list on each call, holding only the CRASH switch.
        ArrayList<Integer> switchDetailList = new ArrayList<>();
        switchDetailList.add(DeviceSwitch.SwitchDetail.CRASH);
        return switchDetailList;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }
}
