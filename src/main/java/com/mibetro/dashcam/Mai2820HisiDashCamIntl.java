/*
 * Extends the `Mai2820HisiDashCam` model to cover two device modules: a plain variant and a 4G
 * variant. The 4G variant is recognised from the channel stored by `setDeviceChannel`. That one
 * check decides the OTA config, the P2P flags and the alarm upload list, so until a channel is set
 * all of them give the non-4G answers. The voice-guide array is chosen from the app language saved
 * in shared preferences. The remaining overrides swap in this variant's SSID prefix, plugin key,
 * logos and card order, and turn off some parent features.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class Mai2820HisiDashCamIntl extends Mai2820HisiDashCam {

    private static final String TAG = Mai2820HisiDashCamIntl.class.getSimpleName();

    /**
     * Hides the parent's static field, so this class keeps its own singleton apart from the
     * parent's.
     */
    private static Mai2820HisiDashCamIntl sInstance;

    public Mai2820HisiDashCamIntl(Context context) {
        super(context);
    }

    public synchronized static Mai2820HisiDashCamIntl getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai2820HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // Two entries of type 95: module 95002, then module 95003. The second module number is the
        // one `support4G` tests for.
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(95002);
        deviceType.setType(95);
        supportList.add(deviceType);
        DeviceType deviceType4G = new DeviceType();
        deviceType4G.setModule(95003);
        deviceType4G.setType(95);
        supportList.add(deviceType4G);
        return supportList;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_A800SE_"
        };
    }

    @Override
    public String[] getVoiceArr() {
        // When no language has been saved, this is the empty string, which sends the lookup to the
        // English branch.
        String languageCode = (String) SharedPrefsUtil.getDefault(mContext, "saved.app.intl.default_language", "");
        // The saved code is compared with the localized `dc_language_chinese` string, so whether
        // it matches depends on the current locale's resources; any other value, including empty,
        // gives the English set.
        if (mContext.getString(R.string.dc_language_chinese).equals(languageCode)) {
            return new String[]{
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_7)
            };
        } else {
            return new String[]{
                    mContext.getString(R.string.dc_voice_info_2_en),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_en),
                    mContext.getString(R.string.dc_voice_info_4_en),
                    mContext.getString(R.string.dc_voice_info_5_en_ver2),
                    mContext.getString(R.string.dc_voice_info_6_en),
                    mContext.getString(R.string.dc_voice_info_7_en)
            };
        }
    }

    @Override
    public OtaConfig getOtaConfig() {
        // On the 4G variant, the config lists both the plain and the 4G firmware names. Otherwise
        // it falls back to the parent's single DR2820 config.
        if (support4G(getChannel())) {
            return new OtaConfig(3, "FW_DR2822", "DR2822", "FW_DR2822_4G", "DR2822_4G");
        }
        return super.getOtaConfig();
    }

    @Override
    public String getPlugin() {
        return "Mai2820DashCamIntl";
    }

    @Override
    public int[] getPluginMasterLogoRes(){
        return new int[] {
                R.drawable.dc_master_logo_2820_intl,
                R.drawable.dc_master_small_logo_2820_intl,
                R.drawable.mai_color_logo2
        };
    }

    @Override
    public boolean support4G(Long channel) {
        // Integer division drops the last three digits. For example, 95003042 / 1000 = 95003,
        // which gives true, while 95002042 gives 95002, which gives false, and a null channel
        // gives false.
        return channel != null && (channel/1000 == 95003);
    }

    @Override
    public boolean supportP2PResend() {
        // Follows the 4G check on the stored channel, so it reports false until `setDeviceChannel`
        // has stored a channel that passes the check.
        return support4G(getChannel());
    }

    @Override
    public boolean supportP2PSetting() {
        return support4G(getChannel());
    }

    @Override
    public boolean supportP2PLiveTime() {
        return support4G(getChannel());
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // The 4G variant gets a one-item list with CRASH. Every other case returns null rather
        // than an empty list, so callers must allow for null.
        if (support4G(getChannel())) {
            ArrayList<Integer> list = new ArrayList<>();
            list.add(DeviceSwitch.SwitchDetail.CRASH);
            return list;
        }
        return null;
    }

    @Override
    public boolean shouldLaunchBrowserForTrafficService() {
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

    @Override
    public boolean supportOfficialSim() {
        return false;
    }

    @Override
    public boolean supportRegulatoryInformation(){
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry(){
        // A one-entry list whose label is read from the application context, so it follows that
        // context's locale.
        return ObjectListCarrier.asList(
                new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public boolean supportRsPanel(){
        return false;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        return new int[] {
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.mipmap.dc_ic_4g_active_guide_2_dr2810,
                R.mipmap.dc_ic_4g_active_guide_3_dr2810
        };
    }

    @Override
    public List<CardGridAdapter.CardType> get4gCardItem() {
        // The same six cards as the 2810 model, but with TRAFFIC placed before OUT_POWER; the list
        // order is returned as built.
        List<CardGridAdapter.CardType> list = new ArrayList<>();
        list.add(CardGridAdapter.CardType.P2P);
        list.add(CardGridAdapter.CardType.LOC);
        list.add(CardGridAdapter.CardType.FENCE);
        list.add(CardGridAdapter.CardType.ALARM);
        list.add(CardGridAdapter.CardType.TRAFFIC);
        list.add(CardGridAdapter.CardType.OUT_POWER);
        return list;
    }
}
