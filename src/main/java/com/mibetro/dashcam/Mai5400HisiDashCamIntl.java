/*
 * Describes a dashcam model with front, rear and inside cameras by overriding DashCam's flags,
 * resource ids, OTA settings and voice settings. Construction also initializes the Bluetooth
 * library with a logger that forwards its output to AppLogger. getVoiceString builds its text from
 * getVoiceArr and getPluginName, and both are resolved at run time. A subclass that changes
 * getPlugin therefore also changes that text. The constructor is protected so
 * Mai5401HisiDashCamIntl can extend this class, and each of the two classes keeps its own
 * singleton.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.DebugSettingMenuConfig;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai5400HisiDashCamIntl extends DashCam {
    private static final String TAG = Mai5400HisiDashCamIntl.class.getSimpleName();

    private static Mai5400HisiDashCamIntl sInstance;


    /**
     * Protected rather than private so a subclass can reuse this setup. Every construction,
     * including the subclass's, calls BluetoothManager.init again.
     */
    protected Mai5400HisiDashCamIntl(Context context) {
        super(context);
        // Any exception from the Bluetooth init is caught and dropped. The object is still built
        // and returned by getInstance even when that setup fails.
        try {
            // The anonymous logger maps the library's debug, error and warning calls one-to-one
            // onto AppLogger's tagged methods and passes the library's tag through unchanged.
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
        } catch (Exception ex) {
        }
    }

    /**
     * Synchronized lazy creation of this class's own instance. The subclass has a separate static
     * field, so the two getInstance methods return different objects.
     */
    public static synchronized Mai5400HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai5400HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "Mai5400DashCamIntl";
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
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_5400_simple_device;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr5400;
    }

    @Override
    public String getConfigKey() {
        // This key is the same device code that getOtaConfig passes to OtaConfig.
        return "DR5400";
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_T800E_"};
    }

    @Override
    public boolean support4G(Long channelId) {
        return false;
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
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportInsideCamera() {
        return true;
    }

    @Override
    public boolean supportInsideCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportInsideCamPhoto() {
        return true;
    }

    @Override
    public boolean supportRTSPRecord() {
        return false;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new DebugSettingMenuConfig(this);
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }


    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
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
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_5400_snapshot_device;
    }


    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Builds a new OtaConfig on each call. The subclass replaces the firmware name and device
        // code used here with its own.
        return new OtaConfig(3, "FW_DR5400", "DR5400");
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypeList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // One-element list pairing module 101002 with type 101.
        deviceType.setModule(101002);
        deviceType.setType(101);
        deviceTypeList.add(deviceType);
        return deviceTypeList;
    }

    @Override
    public String[] getVoiceArr() {
        // Six voice strings in this fixed order. The same list feeds ctrSetVoiceData, so changing
        // it also changes what getVoiceString returns.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)
        };
    }

    /**
     * The project argument is ignored. The text is rebuilt on each call from the current voice
     * array and plugin name.
     */
    @Override
    public String getVoiceString(String project) {
        return ctrSetVoiceData();
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // The alarm switches listed for upload are crash and detach, in that order, in a new list
        // on each call.
        ArrayList<Integer> integerArrayList = new ArrayList<>();
        integerArrayList.add(DeviceSwitch.SwitchDetail.CRASH);
        integerArrayList.add(DeviceSwitch.SwitchDetail.DETACH);
        return integerArrayList;
    }

    public String ctrSetVoiceData() {
        // getPluginName is resolved at run time. For a Mai5401HisiDashCamIntl instance it is
        // looked up with that class's plugin key, while the voice array is still the one defined
        // here.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    /**
     * This field is private to this class. The subclass declares its own field and overrides both
     * accessors, so on a subclass instance this field is never written.
     */
    private Long mChannel;

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channelId) {
        mChannel = channelId;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Three step images in order: the first is a drawable, and the last two are mipmaps.
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr5800,
                R.mipmap.dc_ic_4g_active_guide_3_dr5800};

    }

    @Override
    public SimPluginInfo simPluginInfo() {
        // Builds a new info object on each call, holding the localized wire plugin name and its
        // icon.
        SimPluginInfo pluginInfo = new SimPluginInfo();
        pluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        pluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return pluginInfo;
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        return "V2";
    }

    @Override
    public Integer devicePowerIcon() {
        return R.mipmap.dc_ic_5400_wifi_power;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Malaysia is the only regulatory entry, and its name is resolved through the application
        // context.
        return ListUtils.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_5400;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice platformDevice) {
        // Each call creates a new detail fragment for the given device.
        return DeviceDetailFragment2.newInstance(platformDevice, true);
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        return new int[]{R.drawable.dc_master_logo_2820, R.drawable.dc_master_small_logo_2820, R.drawable.mai_color_logo};
    }
}
