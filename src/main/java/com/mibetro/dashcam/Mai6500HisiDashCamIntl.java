/*
 * Variant of Mai6500HisiDashCam for a second module of the same device type. It keeps every flag
 * and resource it does not override. It replaces the module number, plugin key, OTA third argument
 * and voice-command strings, and it turns on regulatory information with one country entry. It has
 * its own lazily built singleton and its own channel field, both separate from the parent's.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai6500HisiDashCamIntl extends Mai6500HisiDashCam {

    private static final String TAG = "Mai6500HisiDashCamIntl";
    /**
     * This static is separate from the parent's sInstance, so the two getInstance methods return
     * different objects.
     */
    private static Mai6500HisiDashCamIntl sInstance;
    /**
     * Shadows the parent's mChannel. The overridden setDeviceChannel and getChannel read and write
     * only this field, so those two methods leave the parent's copy untouched.
     */
    private Long mChannel;

    public Mai6500HisiDashCamIntl(Context context) {
        super(context);
    }

    public static synchronized Mai6500HisiDashCamIntl getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai6500HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        this.mChannel = channel;
    }

    @Override
    public Long getChannel() {
        return mChannel;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public String getPlugin() {
        return "Mai6500HisiDashCamIntl";
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // Same type 89 as the parent; only the module differs (89002 instead of 89001). As in the
        // parent, a new list is built on each call.
        deviceType.setModule(89002);
        deviceType.setType(89);
        list.add(deviceType);
        return list;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // List.of returns an immutable one-element list. The label comes from BaseApplication's
        // application context rather than from mContext.
        return List.of(
                new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia)
        );
    }

    @Override
    public OtaConfig getOtaConfig() {
        // The first two arguments match the parent's; only the third one differs.
        return new OtaConfig(3, "FW_DR6500", "DR6500-B01");
    }

    @Override
    public String ctrSetVoiceData() {
        StringBuilder voiceArr = DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName());
        return voiceArr.toString();
    }

    @Override
    public String getVoiceStringNew() {
        return DashCamUtils.joinItems(mContext, getVoiceArr());
    }

    @Override
    public String[] getVoiceArr() {
        // There are four slots, as in the parent, but they are filled from different string
        // resources. The order sets the order of the text that ctrSetVoiceData and
        // getVoiceStringNew build.
        String[] voiceTypeArr = new String[4];
        voiceTypeArr[0] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_2_en);
        voiceTypeArr[1] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_3_ver2);
        voiceTypeArr[2] = mContext.getString(R.string.dc_voice_info_open_record_en);
        voiceTypeArr[3] = mContext.getString(R.string.dc_voice_info_close_record_en);
        return voiceTypeArr;
    }

    @Override
    public String getVoiceString(String newChannelId) {
        return ctrSetVoiceData();
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

}
