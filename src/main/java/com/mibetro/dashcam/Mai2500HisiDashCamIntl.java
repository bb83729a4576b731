/*
 * International counterpart of the 2500 model. It extends DashCam directly rather than
 * Mai2500HisiDashCam, so it repeats most of the same values instead of inheriting them, and
 * changes to one class do not reach the other. On top of those values it enables Flutter settings,
 * offline wheel path, the live-video status bar and regulatory information with one Malaysia
 * entry, and reports RTSP recording as unsupported. It shares the FW_DR2500 OTA file name with the
 * domestic class, while its device module is 41002.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.HisiSettingMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2500HisiDashCamIntl extends DashCam {

    private static final String TAG = "Mai2500HisiDashCamIntl";

    private static Mai2500HisiDashCamIntl sInstance;

    /**
     * Holds the last channel given to setDeviceChannel and is null before any call.
     */
    private Long mChannel;

    private Mai2500HisiDashCamIntl(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls share one instance. Contexts passed on later
     * calls are ignored.
     */
    public static synchronized Mai2500HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2500HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2500_snapshot_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr0016;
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
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2500;
    }

    @Override
    public String getPlugin() {
        return "Mai2500HisiDashCamIntl";
    }

    @Override
    public List<DeviceType> supportList() {
        // Uses the same type 41 as the domestic model but module 41002, so the two classes match
        // different devices.
        ArrayList<DeviceType> sl = new ArrayList<DeviceType>();
        DeviceType t = new DeviceType();
        t.setModule(41002);
        t.setType(41);
        sl.add(t);
        return sl;
    }

    @Override
    public boolean support4G(Long uid) {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_Pro Plus+_"};
    }

    @Override
    public void setDeviceChannel(DeviceType type, Long channel) {
        // The device type is ignored, and each call overwrites the previous channel.
        this.mChannel = channel;
    }

    @Override
    public boolean supportOfflineWheelPath() {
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
    public String getOtaFName() {
        // Returns the same firmware file name as Mai2500HisiDashCam.
        return "FW_DR2500";
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Builds a new Hisi menu config bound to this instance on each call.
        return new HisiSettingMenuConfig(this);
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // List.of returns an immutable one-entry list. The label text comes from the application
        // context, not from mContext.
        return List.of(new RegulatoryInformationBean(BaseApplication.getAppContext()
                .getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public boolean supportRTSPRecord() {
        return false;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }
}
