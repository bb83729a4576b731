/*
 * Describes the international DR2200 model through DashCam overrides: a lazily created singleton
 * that installs a BLE logger forwarding to AppLogger, then answers capability flags, resource IDs
 * and identifiers. Unlike the first DR2200 class, it registers module 47002, asks the routed
 * IConfigProvide service whether 4G is available, and serves voice text by key. getVoiceString
 * picks between a comma-joined list from ctrGuideVoiceData and an explanation built by
 * ctrSetVoiceData, and both draw on the eleven strings of getVoiceArr. It also reports regulatory
 * information for one country, and the channel from setDeviceChannel is its only changing state.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.Mai2200SettingMenuConfig;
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

public class Mai2200HisiDashCamIntl extends DashCam {
    private static final String TAG = "Mai2200HisiDashCamIntl";

    /**
     * Holds the value from the latest setDeviceChannel call, null before any call, shared by all
     * users of the singleton.
     */
    private Long mChannel;
    private static Mai2200HisiDashCamIntl sInstance;

    /**
     * Synchronized lazy creation; only the first Context passed in is used to build the instance.
     */
    public static synchronized Mai2200HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2200HisiDashCamIntl(context);
        }
        return sInstance;
    }

    private Mai2200HisiDashCamIntl(Context context) {
        super(context);
        // Routes BLE debug, error and warning logs to AppLogger with tag and message unchanged; an
        // Exception thrown by init is caught, so construction completes.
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
        return "DR2200";
    }

    @Override
    public String getPlugin() {

        return "Mai2200HisiDashCamIntl";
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
        // A fresh single-entry list on every call; the type value matches the first DR2200 class
        // while the module value differs.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(47002);
        deviceType.setType(47);
        list.add(deviceType);
        return list;
    }

    @Override
    public String getPluginName() {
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

    public String ctrSetVoiceData() {
        // Passes the voice strings and the name resolved from getPlugin to
        // DashCamUtils.buildVoiceControlExplain, then returns the text of the result through
        // toString.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    public String ctrGuideVoiceData() {
        String[] voiceArr = getVoiceArr();
        StringBuilder stringBuilder = new StringBuilder();
        // Appends a comma after each item and then removes the final comma, so the items A and B
        // give "A,B"; a null or empty array gives an empty string.
        if (voiceArr != null && voiceArr.length != 0) {
            for (String s1 : voiceArr) {
                stringBuilder.append(s1);
                stringBuilder.append(",");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    @Override
    public String[] getVoiceArr() {
        // Eleven localized strings in a fixed order, read from mContext on each call;
        // ctrGuideVoiceData, ctrSetVoiceData and getVoiceStringNew all keep this order.
        return  new String[]{
                mContext.getString(R.string.dc_voice_info_8_en),
                mContext.getString(R.string.dc_voice_info_9_en),
                mContext.getString(R.string.dc_voice_info_2_en),
                mContext.getString(R.string.dc_voice_info_3_en),
                mContext.getString(R.string.dc_voice_info_10_en),
                mContext.getString(R.string.dc_voice_info_11_en),
                mContext.getString(R.string.dc_voice_info_12_en),
                mContext.getString(R.string.dc_voice_info_5_en),
                mContext.getString(R.string.dc_voice_info_4_en),
                mContext.getString(R.string.dc_voice_info_7_en),
                mContext.getString(R.string.dc_voice_info_6_en)
        };
    }

    @Override
    public String getVoiceStringNew() {
        return DashCamUtils.joinItems(mContext, getVoiceArr());
    }

    @Override
    public String getVoiceString(String key) {
        // A String switch throws NullPointerException on a null key, so callers must pass a
        // non-null key; any key other than the two cases yields an empty string.
        switch (key) {
            case "VoiceGuideModule":
                return ctrGuideVoiceData();
            case "VoiceSetModule":
                return ctrSetVoiceData();
            default:
                return "";
        }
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
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean support4G(Long deviceId) {
        // Decided at call time: false when RouterUtils finds no IConfigProvide service, otherwise
        // that service's isEnabled result.
        IConfigProvide iConfigProvide = RouterUtils.getService(IConfigProvide.class);
        return iConfigProvide != null && iConfigProvide.isEnabled();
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
        // A new array of three drawable IDs for the activation guide steps, the same three as the
        // first DR2200 class.
        return new int[]{R.drawable.dc_ic_4g_active_guide_common_2, R.drawable.dc_ic_4g_active_guide_2_dr2200, R.drawable.dc_ic_4g_active_guide_3_dr2200};
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        // A new object per call, with its name read from mContext and a fixed drawable icon.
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
    public boolean supportNavRoute() {
        return false;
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
    public boolean supportP2PLiveTime() {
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
        // One SSID prefix, the same one the first DR2200 class returns.
        return new String[]{
                "70mai_X200_"
        };
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public boolean support4GAnalyst() {
        return true;
    }

    @Override
    public boolean shouldLaunchBrowserForTrafficService() {
        return true;
    }

    @Override
    public String getDeviceAlarmApiVersion() {
        return "V2";
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Builds one entry whose name comes from BaseApplication's application context rather than
        // mContext, together with its drawable, and passes it to ObjectListEmitter.asList for the
        // returned list.
        RegulatoryInformationBean regulatoryInformationBean =
                new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia),R.drawable.dc_ic_regulatory_information_malaysia);
        return ObjectListEmitter.asList(regulatoryInformationBean);
    }
}
