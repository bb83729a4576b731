/*
 * Variant of Mai6500HisiDashCam for another device type (type 111, module 111001). It inherits
 * every flag the parent sets. It changes the plugin key, SSID prefix and OTA settings, and it
 * extends the voice-command list to six items. A private constructor makes getInstance's lazily
 * built singleton the only way to obtain an instance. The channel is kept in this class's own
 * field.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai6501HisiDashCam extends Mai6500HisiDashCam {

    private static final String TAG = "Mai6501HisiDashCam";
    private static Mai6501HisiDashCam sInstance;
    /**
     * Shadows the parent's mChannel; the overrides below use only this copy.
     */
    private Long mChannel;

    /**
     * Private, so code outside this class can only obtain the object through getInstance.
     */
    private Mai6501HisiDashCam(Context context) {
        super(context);
    }

    public static synchronized Mai6501HisiDashCam getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai6501HisiDashCam(context);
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
    public List<DeviceType> supportList() {
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // Every call returns a new one-element list with module 111001 and type 111.
        deviceType.setModule(111001);
        deviceType.setType(111);
        list.add(deviceType);
        return list;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public String getPlugin() {
        return "Mai6501HisiDashCam";
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_N500SE_"};
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR6501", "DR6501-A01");
    }

    @Override
    public String ctrSetVoiceData() {
        StringBuilder voiceArr = DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName());
        return voiceArr.toString();
    }

    @Override
    public String[] getVoiceArr() {
        // There are six entries. Slots 0 to 3 hold the parent's four resources in the same order,
        // and two further items follow.
        String[] voiceTypeArr = new String[6];
        voiceTypeArr[0] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_2);
        voiceTypeArr[1] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_20);
        voiceTypeArr[2] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_4);
        voiceTypeArr[3] = mContext.getString(R.string.dc_70mai_device_guide_voice_info_5);
        voiceTypeArr[4] = mContext.getString(R.string.dc_voice_info_24);
        voiceTypeArr[5] = mContext.getString(R.string.dc_voice_info_25);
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
