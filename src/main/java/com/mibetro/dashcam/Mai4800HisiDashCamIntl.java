/*
 * Describes the international variant of a dashcam model by overriding the capability flags and
 * resources of Mai4800HisiDashCam, the class it extends. One instance is created lazily by
 * getInstance and reused, and every later lookup through mContext uses the context from that first
 * call. Most methods return constants. getVoiceArr picks a localized list of voice command strings
 * based on a stored language preference. support4G defers to a config service found through the
 * router. Each list or array getter builds a new object on every call.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter.CardType;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.List;

public class Mai4800HisiDashCamIntl extends Mai4800HisiDashCam {
    private static final String TAG = Mai4800HisiDashCamIntl.class.getSimpleName();
    /**
     * Holds the single instance. It is set on the first getInstance call and never cleared.
     */
    private static Mai4800HisiDashCamIntl sInstance;

    /**
     * Private, so instances come only from getInstance.
     */
    private Mai4800HisiDashCamIntl(Context context) {
        super(context);
    }

    /**
     * Synchronized so two threads calling at the same moment cannot each build an instance. After
     * the first call the context argument is ignored, and later callers get the object built with
     * the first caller's context.
     */
    public static synchronized Mai4800HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai4800HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public String getPlugin() {
        return "Mai4800HisiDashCamIntl";
    }

    @Override
    public boolean support5G() {
        return true;
    }

    @Override
    public boolean support4G(Long mChannelId) {
        // Takes the application object from the global app context rather than from mContext.
        Context context = BaseApplication.getAppContext();
        BaseApplication application = BaseApplication.fromContext(context);
        application.getChannelId();

        // The result comes from the IConfigProvide service looked up through RouterUtils. When a
        // service is registered, its isEnabled() value is returned; when the lookup yields null,
        // the method returns false. The mChannelId argument plays no part in the result.
        IConfigProvide iConfigProvide = RouterUtils.getService(IConfigProvide.class);
        if (iConfigProvide != null)
            return iConfigProvide.isEnabled();
        return false;
    }

    @Override
    public boolean shouldLaunchBrowserForTrafficService() {
        return true;
    }

    @Override
    public String[] getVoiceArr() {
        // The stored value is compared with localized language names taken from resources. It must
        // therefore hold a language's display text as it reads in the current resources, not a
        // language code.
        String voiceLanauge = (String) SharedPrefsUtil.getDefault(mContext, "saved.app.intl.default_language", "");
        // The branches are tested in the order Chinese, Japanese, Italian. Any other stored value
        // falls through to the English list at the end.
        if (mContext.getString(R.string.dc_language_chinese).equals(voiceLanauge)) {
            // Every branch returns 14 entries, and the strings come out in array order. That order
            // does not follow the numbers in the resource names: here 6 and 7 come before 4 and 5,
            // and 17 comes last.
            return new String[]{
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_7),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),

                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_8),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_9),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_14),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_15),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_16),

                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_18),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_19),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_17)};
        } else if (mContext.getString(R.string.dc_language_japan).equals(voiceLanauge)) {
            // Japanese set: resources 1 to 11, then 13 and 14, and finally 12.
            return new String[]{
                    mContext.getString(R.string.dc_voice_info_1_jp),
                    mContext.getString(R.string.dc_voice_info_2_jp),
                    mContext.getString(R.string.dc_voice_info_3_jp),
                    mContext.getString(R.string.dc_voice_info_4_jp),
                    mContext.getString(R.string.dc_voice_info_5_jp),
                    mContext.getString(R.string.dc_voice_info_6_jp),
                    mContext.getString(R.string.dc_voice_info_7_jp),

                    mContext.getString(R.string.dc_voice_info_8_jp),
                    mContext.getString(R.string.dc_voice_info_9_jp),
                    mContext.getString(R.string.dc_voice_info_10_jp),
                    mContext.getString(R.string.dc_voice_info_11_jp),
                    mContext.getString(R.string.dc_voice_info_13_jp),
                    mContext.getString(R.string.dc_voice_info_14_jp),
                    mContext.getString(R.string.dc_voice_info_12_jp)
            };
        } else if (mContext.getString(R.string.dc_language_italiano).equals(voiceLanauge)) {
            // The Italian set uses the same order as the Japanese one: 1 to 11, then 13 and 14,
            // then 12.
            return new String[]{
                    mContext.getString(R.string.dc_voice_info_1_it),
                    mContext.getString(R.string.dc_voice_info_2_it),
                    mContext.getString(R.string.dc_voice_info_3_it),
                    mContext.getString(R.string.dc_voice_info_4_it),
                    mContext.getString(R.string.dc_voice_info_5_it),
                    mContext.getString(R.string.dc_voice_info_6_it),
                    mContext.getString(R.string.dc_voice_info_7_it),

                    mContext.getString(R.string.dc_voice_info_8_it),
                    mContext.getString(R.string.dc_voice_info_9_it),
                    mContext.getString(R.string.dc_voice_info_10_it),
                    mContext.getString(R.string.dc_voice_info_11_it),
                    mContext.getString(R.string.dc_voice_info_13_it),
                    mContext.getString(R.string.dc_voice_info_14_it),
                    mContext.getString(R.string.dc_voice_info_12_it)
            };
        } else {
            // The default English list mixes resources from two naming schemes and includes one
            // "_ver2" variant. The trailing comma before the closing brace is legal in a Java
            // array initializer and adds no element.
            return new String[]{
                    mContext.getString(R.string.dc_voice_info_2_en),
                    mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_en),
                    mContext.getString(R.string.dc_voice_info_6_en),
                    mContext.getString(R.string.dc_voice_info_7_en),
                    mContext.getString(R.string.dc_voice_info_4_en),
                    mContext.getString(R.string.dc_voice_info_5_en_ver2),

                    mContext.getString(R.string.dc_voice_info_15_en),
                    mContext.getString(R.string.dc_voice_info_16_en),
                    mContext.getString(R.string.dc_voice_info_17_en),
                    mContext.getString(R.string.dc_voice_info_18_en),
                    mContext.getString(R.string.dc_voice_info_19_en),
                    mContext.getString(R.string.dc_voice_info_10_en),
                    mContext.getString(R.string.dc_voice_info_11_en),
                    mContext.getString(R.string.dc_voice_info_20_en),
            };
        }
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a one-element list, so module 86002 with type 86 is the only pair this class
        // reports.
        List<DeviceType> deviceTypeList = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(86002);
        deviceType.setType(86);
        deviceTypeList.add(deviceType);
        return deviceTypeList;
    }

    @Override
    public List<CardType> get4gCardItem() {
        // Six card types in a fixed order, P2P first and TRAFFIC last. A fresh ArrayList is built
        // on each call, so a caller that modifies it does not affect later calls.
        List<CardType> cardTypes = new ArrayList<>();
        cardTypes.add(CardType.P2P);
        cardTypes.add(CardType.LOC);
        cardTypes.add(CardType.FENCE);
        cardTypes.add(CardType.ALARM);
        cardTypes.add(CardType.OUT_POWER);
        cardTypes.add(CardType.TRAFFIC);
        return cardTypes;
    }

    @Override
    public boolean supportNavRoute() {
        return false;
    }

    @Override
    public boolean supportFlutterSetting() {
        return false;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Malaysia is the only regulatory entry. Its name is resolved through the application
        // context rather than mContext.
        return ListUtils.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public boolean supportBleScanOnDevicePage() {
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
    public int[] getPluginMasterLogoRes() {
        // Three resource ids in fixed positions: a full-size logo, a small logo, and a mipmap
        // image last.
        return new int[]{R.drawable.dc_master_logo_4800_intl, R.drawable.dc_master_small_logo_4800_intl, R.mipmap.starvis_logo};
    }

    @Override
    public boolean supportP2PLiveTime() {
        return true;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }
}
