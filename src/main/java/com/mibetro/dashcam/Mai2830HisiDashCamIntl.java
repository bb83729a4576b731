/*
 * Adapts Mai2830HisiDashCam for an international variant. It inherits the BLE setup and most
 * capabilities, and overrides the plugin id, SSID prefix, logos, matched module, card order, alarm
 * switches, regulatory info and several feature flags. Voice guide text depends on language:
 * getVoiceString and ctrSetVoiceData build it from this class's getVoiceArr. That method picks a
 * Chinese or English string set from a stored app preference each time it is called.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter.CardType;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Mai2830HisiDashCamIntl extends Mai2830HisiDashCam {

    private static final String TAG = "Mai2830HisiDashCamIntl";
    /**
     * Separate from the parent's static instance, so the two getInstance methods never return the
     * same object.
     */
    private static Mai2830HisiDashCamIntl sInstance;
    private Long mChannel;

    /**
     * Calling the parent constructor also runs its BLE initialization.
     */
    protected Mai2830HisiDashCamIntl(Context context) {
        super(context);
    }

    public static synchronized Mai2830HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2830HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "Mai2830HisiDashCamIntl";
    }

    @Override
    public String getVoiceString(String type) {
        return ctrSetVoiceData();
    }

    @Override
    public String[] getVoiceArr() {
        // The preference is read on every call, so a language change takes effect the next time
        // voice text is built.
        String lan = (String) SharedPrefsUtil.getDefault(mContext, "saved.app.intl.default_language", "");
        // The comparison runs on the resource string, so a null preference value selects the
        // English set instead of throwing. Only an exact match with the localized Chinese label
        // chooses the first set.
        if (mContext.getString(R.string.dc_language_chinese).equals(lan)) {
            // The same six strings the parent's voice list returns.
            return new String[]{mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)};
        } else {
            // Six entries, as in the other branch, so the builder receives an array of the same
            // length whichever language is chosen.
            return new String[]{mContext.getString(R.string.dc_voice_info_2_en),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_en),
                    mContext.getString(R.string.dc_voice_info_4_en),
                    mContext.getString(R.string.dc_voice_info_5_en_ver2),
                    mContext.getString(R.string.dc_voice_info_6_en),
                    mContext.getString(R.string.dc_voice_info_7_en)};
        }
    }

    @Override
    public String ctrSetVoiceData() {
        // Uses this class's getVoiceArr, and getPluginName resolves with the Intl plugin id.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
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
    public boolean shouldLaunchBrowserForTrafficService() {
        return true;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        return new int[]{R.drawable.dc_master_logo_2830_intl, R.drawable.dc_master_small_logo_2830_intl, R.mipmap.starvis_logo};
    }

    @Override
    public boolean supportBleScanOnDevicePage() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A810S_"};
    }

    @Override
    public List<DeviceType> supportList() {
        // Keeps the parent's type 99 but matches module 99002 instead of 99001.
        List<DeviceType> list = new ArrayList<>();
        DeviceType supportType = new DeviceType();
        supportType.setModule(99002);
        supportType.setType(99);
        list.add(supportType);
        return list;
    }

    @Override
    public List<CardType> get4gCardItem() {
        // The same six cards as the parent, but here OUT_POWER comes before TRAFFIC.
        List<CardType> list = new ArrayList<>();
        list.add(CardType.P2P);
        list.add(CardType.LOC);
        list.add(CardType.FENCE);
        list.add(CardType.ALARM);
        list.add(CardType.OUT_POWER);
        list.add(CardType.TRAFFIC);
        return list;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries. The
        // label is read through the application context, not mContext.
        return Arrays.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia)
                , R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    @androidx.annotation.DrawableRes
    public Integer devicePowerIcon() {
        return R.drawable.dc_ic_2820_wifi_power;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // Adds DETACH after CRASH, extending the parent's crash-only list; a new list is built on
        // each call.
        ArrayList<Integer> uploadAlarmSettingList = new ArrayList<>();
        uploadAlarmSettingList.add(DeviceSwitch.SwitchDetail.CRASH);
        uploadAlarmSettingList.add(DeviceSwitch.SwitchDetail.DETACH);
        return uploadAlarmSettingList;
    }

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public boolean supportRsPanel() {
        return false;
    }
}
