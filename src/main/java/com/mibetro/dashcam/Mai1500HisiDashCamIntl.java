/*
 * Describes a second variant of the model handled by Mai1500HisiDashCam, overriding DashCam with
 * fixed feature flags, resources, a single accepted device type and one Wi-Fi prefix. It follows
 * the same pattern: a lazily created singleton whose constructor initialises the Bluetooth manager
 * with a logger forwarding to AppLogger, and a channel that setDeviceChannel stores and getChannel
 * returns. It reports no 4G support and adds regulatory information, built from the application
 * context, for display on the device page. It shares the firmware file name, guide mode, category,
 * order index and settings menu config class with the sibling class.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.Mai1500SettingMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai1500HisiDashCamIntl extends DashCam {

    private static final String TAG = "Mai1500HisiDashCamIntl";

    /**
     * Null until setDeviceChannel is called; read through getChannel.
     */
    private Long mChannel;

    private static Mai1500HisiDashCamIntl sInstance;

    /**
     * Only runs when getInstance has no instance yet; routes Bluetooth library logs into
     * AppLogger, keeping the library's tag.
     */
    private Mai1500HisiDashCamIntl(Context context) {
        super(context);
        try {
            BluetoothManager.init(mContext, new BleLog.Logger() {
                @Override
                public void d(String tag, String msg) {
                    AppLogger.debugTag(tag, msg);
                }

                @Override
                public void e(String tag, String msg) {
                    AppLogger.errorTag(tag, msg);
                }

                @Override
                public void w(String tag, String msg) {
                    AppLogger.warnTag(tag, msg);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Synchronized lazy singleton separate from Mai1500HisiDashCam's; the first caller's context
     * is kept and later ones are ignored.
     */
    public static synchronized Mai1500HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1500HisiDashCamIntl(context);
        }
        return sInstance;
    }


    /**
     * Unlike Mai1500HisiDashCam, which returns true, 4G is reported as unsupported for any model
     * argument, including null.
     */
    @Override
    public boolean support4G(Long deviceModel) {
        return false;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_1500_snapshot_device_intl;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        return "Mai1500HisiDashCamIntl";
    }

    @Override
    public String getPluginName() {
        // Name lookup keyed by getPlugin, so it resolves to this variant's own name rather than
        // the sibling's.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String getVoiceString(String keyword) {
        return DashCamUtils.buildVoiceControlExplain(mContext, getVoiceArr(), getPluginName()).toString();
    }

    @Override
    public String getVoiceStringNew() {
        return DashCamUtils.joinItems(mContext, getVoiceArr());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        // Only the first of the sibling class's three prefixes is accepted here.
        return new String[]{"70mai_M500_"};
    }

    @Override
    public String[] getVoiceArr() {
        // Same six-item layout as the sibling class but from a separate set of string resources;
        // getVoiceString and getVoiceStringNew both read this array.
        return new String[]{
                mContext.getString(R.string.dc_voice_info_2_en_ver2),
                mContext.getString(R.string.dc_voice_info_3_en),
                mContext.getString(R.string.dc_voice_info_4_en),
                mContext.getString(R.string.dc_voice_info_5_en),
                mContext.getString(R.string.dc_voice_info_6_en),
                mContext.getString(R.string.dc_voice_info_7_en),
        };
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_mai_device_small_icon;
    }

    @Override
    public List<DeviceType> supportList() {
        // A single device type; its module value differs from the two in Mai1500HisiDashCam while
        // the type value is the same.
        List<DeviceType> types = new ArrayList<>();
        DeviceType type;

        type = new DeviceType();
        type.setModule(42002);
        type.setType(42);
        types.add(type);

        return types;
    }

    @Override
    public int getGuideWorkMode() {
        return 2;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr1500_intl;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1500_intl;
    }

    @Override
    public int getDashCamCategory() {
        return 1;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR1500";
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Reuses the same menu config class as the sibling, bound to this instance and created
        // anew on each call.
        return new Mai1500SettingMenuConfig(this);
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }


    @Override
    public boolean supportTirePress() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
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
    public boolean supportOfflineWheelPath() {
        return true;
    }

    /**
     * rtsp使用低延时模式
     */
    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    /**
     * support for Malaysia model, indicating to display regulatory information
     * @return true to display "regulatory information" on the device detail page
     */
    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    /**
     * 当前机型所对应的认证信息
     */
    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Uses the application context from BaseApplication instead of mContext; returns one entry
        // pairing the country name resource with its icon.
        return ListUtils.asList(new RegulatoryInformationBean(
                BaseApplication.getAppContext().getString(R.string.dc_malaysia),
                R.drawable.dc_ic_regulatory_information_malaysia));
    }
}
