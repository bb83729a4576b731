/*
 * Variant of the 5800 model that reuses all parent behaviour, including the Bluetooth setup in the
 * parent constructor, and overrides only what differs: module code, plugin key, SSID prefix,
 * logos, card order and several feature flags. Its own lazily created singleton is kept apart from
 * the parent's. Two overrides read runtime state: getVoiceArr picks guide strings from a saved
 * language preference, and support4G asks an IConfigProvide service found through RouterUtils.
 * Because the parent's ctrSetVoiceData and getPluginName call getVoiceArr and getPlugin, these
 * overrides also change the voice text and display name.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.annotation.Nullable;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class Mai5800HisiDashCamIntl extends Mai5800HisiDashCam {
    private static final String TAG = "Mai5800HisiDashCamIntl";

    /**
     * Hides the parent's sInstance, so this class and its parent each hold a separate singleton.
     */
    private static Mai5800HisiDashCamIntl sInstance;

    public static synchronized Mai5800HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai5800HisiDashCamIntl(context);
        }
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to create one; super still runs
     * BluetoothManager.init.
     */
    private Mai5800HisiDashCamIntl(Context context) {
        super(context);
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        List<CardGridAdapter.CardType> items = new ArrayList<>();
        items.add(CardGridAdapter.CardType.P2P);
        items.add(CardGridAdapter.CardType.LOC);
        items.add(CardGridAdapter.CardType.FENCE);
        items.add(CardGridAdapter.CardType.ALARM);
        items.add(CardGridAdapter.CardType.OUT_POWER);
        items.add(CardGridAdapter.CardType.TRAFFIC);
        return items;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType type = new DeviceType();
        // Same type 87 as the parent but module 87002, so this class and its parent are matched to
        // different modules.
        type.setModule(87002);
        type.setType(87);
        list.add(type);
        return list;
    }

    @Override
    public boolean shouldLaunchBrowserForTrafficService() {
        return true;
    }

    @Override
    public boolean supportDetectUploadInsideCamPhoto() {
        return true;
    }

    @Override
    public boolean supportDetectUploadRearCamPhoto() {
        return true;
    }

    @Override
    public boolean support4G(@Nullable Long channelId) {
        BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelId();
        // The channelId argument plays no part; the answer is the service's isEnabled, or false
        // when the router returns no service.
        IConfigProvide service = RouterUtils.getService(IConfigProvide.class);
        if (service != null) {
            return service.isEnabled();
        }
        return false;
    }

    @Override
    public String[] getVoiceArr() {
        // The saved language is compared with localized language-name resources, so a match
        // depends on the strings of the current locale.
        String language = (String) SharedPrefsUtil.getDefault(mContext, "saved.app.intl.default_language", "");
        String[] arr = null;
        // The Chinese branch uses the same six strings as the parent.
        if (mContext.getString(R.string.dc_language_chinese).equals(language))
            arr = new String[]{mContext.getString(R.string.dc_70mai_device_guide_voice_info_2), mContext.getString(R.string.dc_70mai_device_guide_voice_info_3), mContext.getString(R.string.dc_70mai_device_guide_voice_info_4), mContext.getString(R.string.dc_70mai_device_guide_voice_info_5), mContext.getString(R.string.dc_70mai_device_guide_voice_info_6), mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)};
        else if (mContext.getString(R.string.dc_language_japan).equals(language))
            arr = new String[]{mContext.getString(R.string.dc_voice_info_1_jp), mContext.getString(R.string.dc_voice_info_2_jp), mContext.getString(R.string.dc_voice_info_5_jp), mContext.getString(R.string.dc_voice_info_6_jp), mContext.getString(R.string.dc_voice_info_3_jp), mContext.getString(R.string.dc_voice_info_4_jp)};
        else if (mContext.getString(R.string.dc_language_italiano).equals(language))
            arr = new String[]{mContext.getString(R.string.dc_voice_info_1_it), mContext.getString(R.string.dc_voice_info_2_it), mContext.getString(R.string.dc_voice_info_5_it), mContext.getString(R.string.dc_voice_info_6_it), mContext.getString(R.string.dc_voice_info_3_it), mContext.getString(R.string.dc_voice_info_4_it)};
        else
            arr = new String[]{mContext.getString(R.string.dc_voice_info_2_en), mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_en), mContext.getString(R.string.dc_voice_info_4_en), mContext.getString(R.string.dc_voice_info_5_en_ver2), mContext.getString(R.string.dc_voice_info_6_en), mContext.getString(R.string.dc_voice_info_7_en)};
        // Every branch assigns a six-string array, so arr is never null here; any language other
        // than Chinese, Japanese or Italian gets English, and the Japanese and Italian entries
        // come in suffix order 1, 2, 5, 6, 3, 4.
        return arr;
    }

    @Override
    public boolean supportBleScanOnDevicePage() {
        return true;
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
    public boolean supportRsPanel() {
        return false;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // A single country entry whose name is read from the application context rather than
        // mContext.
        return ObjectListHelper.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public String getPlugin() {
        return "Mai5800HisiDashCamIntl";
    }

    @Override
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // Replaces the parent's SSID prefix with a single different one.
        return new String[]{"70mai_T800_"};
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        return new int[]{R.drawable.dc_master_logo_5800_intl, R.drawable.dc_master_small_logo_5800_intl,
                R.mipmap.starvis_logo};
    }

}
