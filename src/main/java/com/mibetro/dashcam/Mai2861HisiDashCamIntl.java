/*
 * Describes one dash cam model to the rest of the app by overriding capability flags, resource IDs
 * and configuration builders inherited from Mai2820HisiDashCam. Flag methods return constants and
 * resource methods return drawable or mipmap IDs. The builders (OTA config, SIM plugin info, menu
 * config, voice list) create a fresh object on every call and share no state beyond the inherited
 * mContext. One lazily created instance is handed out through getInstance, and
 * DashCamUtils.isSpecialDeviceType() picks between two SIM plugin image sets each time those
 * methods run.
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

/**
 * 行车记录仪 DR2861 hisi 海外版本
 */
public class Mai2861HisiDashCamIntl extends Mai2820HisiDashCam {

    private static final String TAG = Mai2861HisiDashCamIntl.class.getSimpleName();

    /**
     * Holds the instance for this class only; static fields are not shared with a parent's or
     * subclass's getInstance, so each class in the hierarchy keeps its own singleton.
     */
    private static Mai2861HisiDashCamIntl sInstance;

    /**
     * Synchronized so that two first calls cannot both see null and build two instances; once the
     * instance exists, the context passed on later calls is ignored.
     */
    public static synchronized Mai2861HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2861HisiDashCamIntl(context);
        }
        return sInstance;
    }

    public Mai2861HisiDashCamIntl(Context context) {
        super(context);
    }

    /**
     * A literal equal to this class's simple name, where the sibling classes compute theirs with
     * getSimpleName().
     */
    public String getPlugin() {
        return "Mai2861HisiDashCamIntl";
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType dr2861 = new DeviceType();
        dr2861.setModule(131002);
        dr2861.setType(131);
        deviceTypes.add(dr2861);
        return deviceTypes;
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // A new list is built on each call in a fixed order, so a caller that modifies it does not
        // affect later calls.
        List<CardGridAdapter.CardType> cards = new ArrayList<>();
        cards.add(CardGridAdapter.CardType.P2P);
        cards.add(CardGridAdapter.CardType.LOC);
        cards.add(CardGridAdapter.CardType.FENCE);
        cards.add(CardGridAdapter.CardType.ALARM);
        cards.add(CardGridAdapter.CardType.OUT_POWER);
        cards.add(CardGridAdapter.CardType.TRAFFIC);
        return cards;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public boolean supportRsPanel() {
        return false;
    }

    @Override
    public boolean supportRsButton() {
        return false;
    }

    @Override
    public boolean supportNavRoute() {
        return false;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_2861_simple_device;
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_2860;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Anonymous menu config bound to this camera that overrides only the sensitivity menus,
        // keyed by positions 0 and 1.
        return new BaseMenuConfig(this) {
            @Override
            public Map<Integer, SettingMenu> getSensitivityMenus() {
                final Map<Integer, SettingMenu> map = new HashMap<>();
                map.put(0, SettingMenu.PARK_MONITOR_COMMON_SIX_SENSITIVITY);
                map.put(1, SettingMenu.EVNET_DETECT_COMMON_FIVE_SENSITIVITY);
                return map;
            }
        };
    }

    @Override
    public String[] getVoiceArr() {
        // Reads the saved app language. Only an exact match with the localized Chinese language
        // label selects the Chinese prompts, and any other stored value takes the English set
        // below.
        String language = (String) SharedPrefsUtil.getDefault(mContext, "saved.app.intl.default_language", "");
        if (mContext.getString(R.string.dc_language_chinese).equals(language)) {
            return new String[]{
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)
            };
        }

        // English prompt set, with six entries like the Chinese set.
        return new String[]{
                mContext.getString(R.string.dc_voice_info_2_en),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_en),
                mContext.getString(R.string.dc_voice_info_4_en),
                mContext.getString(R.string.dc_voice_info_5_en_ver2),
                mContext.getString(R.string.dc_voice_info_6_en),
                mContext.getString(R.string.dc_voice_info_7_en)
        };

    }

    @Override
    public boolean supportElectronicDogData() {
        return true;
    }


    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public boolean support4G(Long channel) {
        return true;
    }


    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Resolves the country label through the application context rather than mContext and
        // returns a single entry pairing that label with its badge drawable.
        return ListUtils.asList(new RegulatoryInformationBean(
                BaseApplication.getAppContext().getString(R.string.dc_malaysia),
                R.drawable.dc_ic_regulatory_information_malaysia
        ));
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        // Uses the v3 plugin image when DashCamUtils.isSpecialDeviceType() is true and v2
        // otherwise. simPluginActiveStepRes makes the same check, so the icon and the activation
        // guide come from the same set.
        simPluginInfo.icon = DashCamUtils.isSpecialDeviceType() ?
                R.drawable.dc_ic_4g_active_plugin_v3 :
                R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }


    @Override
    public int[] simPluginActiveStepRes() {
        // Three activation-step images in step order; the branch mirrors the one in simPluginInfo.
        return DashCamUtils.isSpecialDeviceType() ?
                new int[]{
                        R.drawable.dc_ic_4g_active_guide_common_3,
                        R.drawable.dc_ic_4g_active_guide_2_dr2860_na,
                        R.drawable.dc_ic_4g_active_guide_3_dr2860_na
                } :
                new int[]{
                        R.drawable.dc_ic_4g_active_guide_common_2,
                        R.mipmap.dc_ic_4g_active_guide_2_dr2860,
                        R.mipmap.dc_ic_4g_active_guide_3_dr2860
                };
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A810 Lite2_"};
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Base OTA values come from the five-argument constructor, and the electronic-dog file
        // name and channel are then set on the same new object before it is returned.
        OtaConfig otaConfig = new OtaConfig(3, "FW_DR2861", "DR2861", "FW_DR2861_4G", "DR2861_4G");
        otaConfig.otaElectronicDogFileName = "DR2861_EDOG";
        otaConfig.otaElectronicDogChannel = 132002001L;
        return otaConfig;
    }


    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2860;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_2860_snapshot_device;
    }

    @Override
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        // Three drawables: the two model-specific logos followed by the shared colour logo, the
        // same order the sibling classes use.
        return new int[]{R.drawable.dc_master_logo_2861_intl, R.drawable.dc_master_small_logo_2861_intl, R.drawable.mai_color_logo2};
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // A new list on each call, containing only the crash switch.
        ArrayList<Integer> pushList = new ArrayList<>();
        pushList.add(DeviceSwitch.SwitchDetail.CRASH);
        return pushList;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }
}
