/*
 * Extends the 1800 model and keeps its construction, Bluetooth setup and channel handling,
 * overriding only what differs: the hardware identity, card order, extra capability flags, the
 * settings menu and the voice commands. It keeps its own singleton, separate from the parent's.
 * Because getPlugin returns this class's name, the inherited getPluginName resolves a different
 * display name. getVoiceArr here picks its list from a saved language preference, and the
 * voice-text builders below use that list.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.MainMenuConfig;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter.CardType;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class Mai1800HisiDashCamIntl extends Mai1800HisiDashCam {
    private static final String TAG =  Mai1800HisiDashCamIntl.class.getSimpleName();
    private Long mChannel;

    /**
     * Separate from the parent's static field, so this getInstance and the parent's return
     * distinct objects.
     */
    private static Mai1800HisiDashCamIntl sInstance;

    public static synchronized Mai1800HisiDashCamIntl getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai1800HisiDashCamIntl(context);
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to create one; super(context) runs the parent's
     * Bluetooth setup.
     */
    private Mai1800HisiDashCamIntl(Context context) {
        super(context);
    }

    @Override
    public String getPlugin() {
        return Mai1800HisiDashCamIntl.class.getSimpleName();
    }

    @Override
    public boolean shouldLaunchBrowserForTrafficService() {
        return true;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }
    @Override
    public boolean support5G() {
        return true;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }


    /**
     * One regulatory entry, with its label resolved through the application context from
     * BaseApplication rather than mContext.
     */
    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        return ListUtils.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    /**
     * Same six cards as the parent, but OUT_POWER is added before TRAFFIC.
     */
    @Override
    public List<CardType> get4gCardItem() {
        List<CardType> list = new ArrayList<>();
        list.add(CardType.P2P);
        list.add(CardType.LOC);
        list.add(CardType.FENCE);
        list.add(CardType.ALARM);
        list.add(CardType.OUT_POWER);
        list.add(CardType.TRAFFIC);
        return list;
    }

    /**
     * Module 79002 with type 79: the same type as the parent but a different module.
     */
    @Override
    public List<DeviceType> supportList() {
        ArrayList<DeviceType> arrayList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(79002);
        deviceType.setType(79);
        arrayList.add(deviceType);
        return arrayList;
    }

    @Override
    public boolean supportBleScanOnDevicePage() {
        return true;
    }

    @Override
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public boolean supportNavRoute() {
        return false;
    }

    /**
     * Returns 4 where the parent returns 2.
     */
    @Override
    public int getGuideWorkMode() {
        return 4;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(DeviceSwitch.SwitchDetail.CRASH);
        return list;
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public boolean supportRTSPRecord() {
        return false;
    }

    /**
     * Compares the stored language preference with the dc_language_chinese string; on an exact
     * match it returns the parent's six strings, and any other stored value selects the six
     * alternative strings in the order shown.
     */
    @Override
    public String[] getVoiceArr() {
        // Reads the preference as a String, with an empty-string default when it is not set.
        String language = (String) SharedPrefsUtil.getDefault(mContext, "saved.app.intl.default_language", "");
        if (mContext.getString(R.string.dc_language_chinese).equals(language)){
            return new String[]{mContext.getString(R.string.dc_70mai_device_guide_voice_info_2), mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_4), mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_6), mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)};
        }
        return new String[]{mContext.getString(R.string.dc_voice_info_2_en),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_ver2),
                mContext.getString(R.string.dc_voice_info_4_en_ver2),
                mContext.getString(R.string.dc_voice_info_5_en_ver2),
                mContext.getString(R.string.dc_voice_info_13_en),
                mContext.getString(R.string.dc_voice_info_14_en)};
    }

    /**
     * The argument is never read; the text is built from this class's getVoiceArr, so it follows
     * the language check.
     */
    @Override
    public String getVoiceString(String TAG) {
        return DashCamUtils.buildVoiceControlExplain(mContext,  getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String getVoiceStringNew() {
        return DashCamUtils.joinItems(mContext,  getVoiceArr());
    }


    @Override
    public BaseMenuConfig getSettingConfig() {
        return new MainMenuConfig(this);
    }

    @Override
    public int[] simPluginActiveStepRes() {
        return new int[]{R.drawable.dc_ic_4g_active_guide_common_2,R.mipmap.dc_ic_4g_active_guide_2_dr1800, R.mipmap.dc_ic_4g_active_guide_3_dr1800};
    }


}
