/*
 * Describes a 4G-capable, Bluetooth-enabled dash cam as a DashCam plugin. The constructor starts
 * the Bluetooth layer with a logger that forwards to AppLogger. supportList ties it to type 86,
 * module 86001. It supplies OTA naming, 4G card items, uploaded alarm switches, SIM activation
 * resources, master logos, the device detail screen and voice texts. getVoiceString picks one of
 * two texts by setting key: a comma-joined guide list from ctrGuideVoiceData or the voice-control
 * explanation from ctrSetVoiceData. Both are built from getVoiceArr. A channel set through
 * setDeviceChannel is stored and returned by getChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.model.SimPluginInfo;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.HisiSettingMenuProvider;
import com.mibetro.dashcam.ui.adapter.CardGridAdapter.CardType;
import com.mibetro.dashcam.ui.fragment.redesign.DeviceDetailFragment2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai4800HisiDashCam extends DashCam {
    private static final String TAG = "Mai4800HisiDashCam";
    /**
     * The one instance, created on the first getInstance call.
     */
    private static Mai4800HisiDashCam sInstance;

    /**
     * Protected so subclasses can read the channel. It is null until setDeviceChannel runs.
     */
    protected Long mChannel;

    /**
     * Protected rather than private, so subclasses can call it; getInstance itself only ever
     * creates this exact class.
     */
    protected Mai4800HisiDashCam(Context context) {
        super(context);
        try {
            // Bluetooth initialisation runs whenever an instance is constructed. Its debug, error
            // and warning output is routed to the matching AppLogger calls with the tag and text
            // passed through unchanged.
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String tag, String text) {
                    AppLogger.debugTag(tag, text);
                }

                @Override
                public void e(String tag, String text) {
                    AppLogger.errorTag(tag, text);
                }

                @Override
                public void w(String tag, String text) {
                    AppLogger.warnTag(tag, text);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The Context from the first
     * call is kept and later ones are ignored.
     */
    public static synchronized Mai4800HisiDashCam getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new Mai4800HisiDashCam(ctx);
        }
        return sInstance;
    }

    @Override
    public boolean supportP2PSetting() {
        return true;
    }

    @Override
    public List<DeviceType> supportList() {
        // A fresh one-entry list on every call, so callers may modify it freely.
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(86001);
        deviceType.setType(86);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public int getDashCamCategory() {
        return 3;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_4800;
    }

    @Override
    public boolean supportOfficialSim() {
        return true;
    }

    @Override
    public boolean supportVlog() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportDetectUploadRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean support4G(Long channel) {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportMasterLogo() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }


    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Pairs a base firmware name and model with a 4G firmware name and model. The leading 3 is
        // passed through as given.
        return new OtaConfig(3, "FW_DR4800", "DR4800", "FW_DR4800_4G", "DR4800_4G");
    }

    @Override
    public boolean supportRTSPRecord() {
        return false;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public List<CardType> get4gCardItem() {
        // Six cards in a fixed order; the list is new on each call, so callers may reorder it.
        List<CardType> cardTypeList = new ArrayList<>();
        cardTypeList.add(CardType.P2P);
        cardTypeList.add(CardType.LOC);
        cardTypeList.add(CardType.FENCE);
        cardTypeList.add(CardType.ALARM);
        cardTypeList.add(CardType.TRAFFIC);
        cardTypeList.add(CardType.OUT_POWER);
        return cardTypeList;
    }

    @Override
    public ArrayList<Integer> uploadAlarmSettingList() {
        // Only two alarm switches are listed, crash and detach, in that order.
        ArrayList<Integer> list = new ArrayList<>();
        list.add(DeviceSwitch.SwitchDetail.CRASH);
        list.add(DeviceSwitch.SwitchDetail.DETACH);
        return list;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }

    @Override
    public boolean supportRsPanel() {
        return true;
    }

    @Override
    public boolean support4GAnalyst() {
        return true;
    }

    @Override
    public boolean supportNavRoute() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public boolean supportBleScanOnDevicePage() {
        return false;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    public String ctrGuideVoiceData() {
        // Joins the voice strings with commas. For example, ["a", "b"] builds "a,b," and the
        // trailing comma is then removed, giving "a,b".
        String[] voiceGuideArr = getVoiceArr();
        StringBuilder sb = new StringBuilder();
        // The null and empty check is required. On an empty builder, deleteCharAt(-1) would throw
        // StringIndexOutOfBoundsException, so this case returns "" instead.
        if (voiceGuideArr == null || voiceGuideArr.length == 0) {
            return sb.toString();
        }
        for (String voice : voiceGuideArr) {
            sb.append(voice).append(",");
        }
        // Removes the single comma appended after the last entry; the loop always leaves exactly
        // one there.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public String ctrSetVoiceData() {
        // Built from getVoiceArr and getPluginName, so the explanation lists the same fourteen
        // entries the guide text uses.
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), this.getPluginName()).toString();
    }

    @Override
    public String getPlugin() {
        return "Mai4800HisiDashCam";
    }

    @Override
    public String getPluginName() {
        // The display name is looked up by the plugin key from getPlugin.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr4800;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr4800;
    }

    @Override
    public SimPluginInfo simPluginInfo() {
        // A new SimPluginInfo on every call, with its name from mContext and its icon set
        // directly.
        SimPluginInfo simPluginInfo = new SimPluginInfo();
        simPluginInfo.name = mContext.getString(R.string.dc_4g_plugin_wire_name);
        simPluginInfo.icon = R.drawable.dc_ic_4g_active_plugin_v2;
        return simPluginInfo;
    }

    @Override
    public int[] simPluginActiveStepRes() {
        // Three activation-step images, shown in this order.
        return new int[]{
                R.drawable.dc_ic_4g_active_guide_common_2,
                R.drawable.dc_ic_4g_active_guide_2_dr4800,
                R.drawable.dc_ic_4g_active_guide_3_dr4800,
        };
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_X800_"};
    }

    @Override
    public String getConfigKey() {
        return "DR4800";
    }

    @Override
    public String[] getVoiceArr() {
        // Fourteen strings in a deliberate non-numeric order (for example 6 and 7 come before 4
        // and 5). This order is exactly the order both voice texts follow.
        String[] voiceArr = new String[]{mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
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
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_17),
        };
        return voiceArr;
    }

    @Override
    public String getVoiceStringNew() {
        // A third voice text, built by DashCamUtils.joinItems from the same array.
        return DashCamUtils.joinItems(mContext, getVoiceArr());
    }

    @Override
    public int getGuideWorkMode() {
        return 3;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        return new HisiSettingMenuProvider(this);
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        // Three logo resources; callers index into this array, so the order matters.
        return new int[]{R.drawable.dc_master_logo_4800, R.drawable.dc_master_small_logo_4800, R.mipmap.starvis_logo};
    }

    @Override
    public Fragment getDeviceDetailFragment(PlatformDevice device) {
        // Each call creates a new detail fragment for the given device, passing true as the second
        // argument.
        return DeviceDetailFragment2.newInstance(device, true);
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public String getVoiceString(String settingKey) {
        String text = "";
        // Switching on a String throws NullPointerException when settingKey is null. Any other
        // unknown key falls through to the default and returns "".
        switch (settingKey) {
            case "VoiceSetModule":
                text = ctrSetVoiceData();
                break;
            case "VoiceGuideModule":
                text = ctrGuideVoiceData();
                break;
            default:
        }
        return text;
    }

    @Override
    public String getOtaFName() {
        // Unlike the 3500 plugins, this name has no file extension.
        return "FW_DR4800";
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_4800_snapshot_device;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is ignored; each call overwrites the stored channel.
        mChannel = channel;
    }

    public Long getChannel() {
        return mChannel;
    }
}
