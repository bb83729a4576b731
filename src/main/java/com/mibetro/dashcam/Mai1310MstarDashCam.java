/*
 * Describes a dash-cam model whose voice-command list and supported module number both depend on
 * DashCamUtils.isGeneralDeviceType(), and whose voice list also depends on a saved language
 * preference. getVoiceArr picks one of two six-string sets, and getVoiceString, getVoiceStringNew
 * and ctrSetVoiceData all build their text from that choice. Everything else is a lazily created
 * singleton returning fixed identity values, icons, an OTA file name, a full menu config and
 * feature flags. It also keeps a channel that setDeviceChannel stores and getChannel reads.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.FullMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Mai1310MstarDashCam extends DashCam {
    private static final String TAG = Mai1310MstarDashCam.class.getSimpleName();
    private static Mai1310MstarDashCam sInstance;
    /**
     * Null until setDeviceChannel runs; the deviceType argument passed there is not kept.
     */
    private Long mChannel;

    private Mai1310MstarDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation; later context arguments are ignored once the instance exists.
     */
    public static synchronized Mai1310MstarDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1310MstarDashCam(context);
        }
        return sInstance;
    }

    @Override
    public String[] getVoiceArr() {
        // Device types that are not general skip the language check and always get the second set
        // below.
        if (DashCamUtils.isGeneralDeviceType()) {
            // Falls back to the given default when no language has been saved.
            String language = (String) SharedPrefsUtil.getDefault(mContext, "saved.app.intl.default_language", "");
            // Compares against the localized Chinese language label. equals is called on the
            // resource string, so a null language just fails the match. For example, a general
            // device whose saved language equals that label falls through to the second set.
            if (!mContext.getString(R.string.dc_language_chinese).equals(language)) {
                return new String[]{
                        mContext.getString(R.string.dc_voice_info_2_en),
                        mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_ver2),
                        mContext.getString(R.string.dc_voice_info_4_en_ver2),
                        mContext.getString(R.string.dc_voice_info_5_en_ver2),
                        mContext.getString(R.string.dc_voice_info_13_en),
                        mContext.getString(R.string.dc_voice_info_14_en),
                };
            }
        }
        // Reached when the device type is not general or when the saved language matches the
        // Chinese label.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_6),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_7),
        };
    }

    @Override
    public String getVoiceString(String id) {
        // The id is ignored. Each call rebuilds from getVoiceArr, so the text follows the current
        // device-type flag and saved language.
        return ctrSetVoiceData();
    }

    @Override
    public String getVoiceStringNew() {
        return DashCamUtils.joinItems(mContext, getVoiceArr());
    }

    public String ctrSetVoiceData() {
        // Both the voice array and getPluginName are evaluated afresh here, and the returned
        // builder is converted to a String.
        StringBuilder jsonObject = DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName());
        return jsonObject.toString();
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_M310_"};
    }

    @Override
    public String getPlugin() {
        return Mai1310MstarDashCam.class.getSimpleName();
    }

    @Override
    public boolean noSDcardStillWorkOn() {
        return true;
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
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_mai1310_simple_device_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1310_snapshot_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean support4G(Long channel) {
        return false;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR1310.lzma";
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public int getDashCamCategory() {
        return 1;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1310;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getGuideWorkMode() {
        return 2;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    @Override
    public int getOrderIndex() {
        return 3;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType d = new DeviceType();
        // Module 83002 for general device types and 83001 otherwise, both under type 83. The flag
        // is checked on each call.
        d.setModule(DashCamUtils.isGeneralDeviceType() ? 83002 : 83001);
        d.setType(83);
        list.add(d);
        return list;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        // Follows the same flag as supportList and getVoiceArr, while getRegulatoryCountry returns
        // its entry without checking it.
        return DashCamUtils.isGeneralDeviceType();
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        return ListUtils.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Creates a new FullMenuConfig bound to this instance on each call.
        return new FullMenuConfig(this);
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean useAllVideoType() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public boolean mstarSendOtaCancelCgi() {
        return true;
    }

    @Override
    public boolean userMstarNewCaptureWorkflow() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }
}
