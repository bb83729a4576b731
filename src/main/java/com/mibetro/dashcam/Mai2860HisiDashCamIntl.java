/*
 * Describes another international dash cam model. It extends Mai2820HisiDashCam and overrides only
 * what differs: feature flags, resources, voice prompt text, OTA names and two supported module
 * codes. getOtaConfig depends on state: setDefaultChannel stores the channel, and the firmware
 * names are then picked from it, so that call must come first to get the DR2860 names. The 4G
 * plugin icon and the activation step images switch on DashCamUtils.isSpecialDeviceType, and the
 * voice prompts switch on the saved app language. getInstance keeps one shared instance.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mai2860HisiDashCamIntl extends Mai2820HisiDashCam {
    private final static String TAG = "Mai2860HisiDashCamIntl";

    private static Mai2860HisiDashCamIntl sInstance;

    /**
     * Holds the last channel passed to setDefaultChannel. It stays null until that runs, and
     * getOtaConfig then uses the DR2862 names.
     */
    private Long mChannel;

    public Mai2860HisiDashCamIntl(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation; only the first caller's context is used.
     */
    public static synchronized Mai2860HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2860HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return TAG;
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Integer division drops the last three digits. Channel 116002123 gives 116002 and selects
        // DR2860, while 116004123 gives 116004 and, like a null channel, falls through to DR2862.
        // 116002 is also the first module code in supportList.
        if (mChannel != null && (mChannel / 1000) == 116002L) {
            return new OtaConfig(3, "FW_DR2860", "DR2860", "FW_DR2860_4G", "DR2860_4G");
        }
        return new OtaConfig(3, "FW_DR2862", "DR2862", "FW_DR2862_4G", "DR2862_4G");
    }

    @Override
    public boolean support4G(Long acc) {
        return true;
    }

    @Override
    public boolean supportP2PLiveTime() {
        return true;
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
    public int[] getPluginMasterLogoRes() {
        // The array holds the large logo, then the small logo, then the color logo, in that fixed
        // order.
        return new int[]{R.drawable.dc_master_logo_2860_intl, R.drawable.dc_master_small_logo_2860_intl, R.drawable.mai_color_logo2};
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public String[] getVoiceArr() {
        // Reads the stored default language; the cast expects a String value under that key.
        String savedLanguage = (String) SharedPrefsUtil.getDefault(mContext, "saved.app.intl.default_language", "");
        // The stored value is matched against the dc_language_chinese string as this context
        // resolves it; only an exact match picks the Chinese prompts.
        if (mContext.getString(R.string.dc_language_chinese).equals(savedLanguage)) {
            // Six Chinese voice guide prompts, items 2 to 7 in order.
            return new String[]{
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_7),
            };
        }
        // Any other stored value gives six English prompts in the same slot order, though some
        // come from differently named resources.
        return new String[]{
                mContext.getString(R.string.dc_voice_info_2_en),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_en),
                mContext.getString(R.string.dc_voice_info_4_en),
                mContext.getString(R.string.dc_voice_info_5_en_ver2),
                mContext.getString(R.string.dc_voice_info_6_en),
                mContext.getString(R.string.dc_voice_info_7_en),
        };
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_2860_snapshot_device;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Wraps one Malaysia entry in a list, with its label read from the application context.
        return SingletonListBuilder.wrapInList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Same shape as the DR2852 config, except that key 1 maps to the five-level event
        // detection menu.
        return new BaseMenuConfig(this) {
            @Override
            public Map<Integer, SettingMenu> getSensitivityMenus() {
                Map<Integer, SettingMenu> map = new HashMap<>();
                map.put(0, SettingMenu.PARK_MONITOR_COMMON_SIX_SENSITIVITY);
                map.put(1, SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY);
                return map;
            }
        };
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // Only the crash alarm is uploaded for this model.
        ArrayList<Integer> alarm = new ArrayList<>();
        alarm.add(DeviceSwitch.SwitchDetail.CRASH);
        return alarm;
    }

    /**
     * Both the RS panel and the RS button are reported as unsupported.
     */
    @Override
    public boolean supportRsPanel() {
        return false;
    }

    @Override
    public boolean supportRsButton() {
        return false;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A810 Lite_"};
    }

    @Override
    public void setDefaultChannel(Long channel) {
        // The parent update runs first, and the channel is then kept for getOtaConfig.
        super.setDefaultChannel(channel);
        this.mChannel = channel;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        // Special device types get the v3 plugin icon and all others get v2; the check runs again
        // on each call.
        simPluginInfo.icon = DashCamUtils.isSpecialDeviceType() ? R.drawable.dc_ic_4g_active_plugin_v3 : R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Both branches return three images. Special types get common_3 followed by the NA
        // drawables; others get common_2 followed by the DR2860 mipmaps.
        return DashCamUtils.isSpecialDeviceType() ? new int[]{
                R.drawable.dc_ic_4g_active_guide_common_3,
                R.drawable.dc_ic_4g_active_guide_2_dr2860_na,
                R.drawable.dc_ic_4g_active_guide_3_dr2860_na
        } : new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2860,
                R.mipmap.dc_ic_4g_active_guide_3_dr2860
        };
    }

    @Override
    public boolean supportNavRoute() {
        return false;
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds two entries of type 116, modules 116002 and 116004, so either module matches this
        // class.
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(116002);
        deviceType.setType(116);
        deviceTypes.add(deviceType);
        DeviceType deviceTypeHW = new DeviceType();
        deviceTypeHW.setModule(116004);
        deviceTypeHW.setType(116);
        deviceTypes.add(deviceTypeHW);
        return deviceTypes;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // Returns six 4G cards, in this order: P2P, LOC, FENCE, ALARM, OUT_POWER and TRAFFIC.
        List<CardGridAdapter.CardType> list = new ArrayList<>();
        list.add(CardGridAdapter.CardType.P2P);
        list.add(CardGridAdapter.CardType.LOC);
        list.add(CardGridAdapter.CardType.FENCE);
        list.add(CardGridAdapter.CardType.ALARM);
        list.add(CardGridAdapter.CardType.OUT_POWER);
        list.add(CardGridAdapter.CardType.TRAFFIC);
        return list;
    }

}
