/*
 * Describes a dash cam model whose constructor does no BLE setup and whose supportBLE answers
 * false. Its overrides return fixed flags, resource ids, identifiers and one supported device
 * type. getSettingConfig builds a MainSettingMenuConfig bound to this object on each call.
 * Mai3400DashCamIntl extends this class and reuses every answer it does not override.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.MainSettingMenuConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai3400DashCam extends DashCam {


    /**
     * Cache for getInstance. It is private, so Mai3400DashCamIntl keeps its own separate cache,
     * and each class's getInstance returns a different object.
     */
    private static Mai3400DashCam sInstance;

    /**
     * Builds the instance lazily under the class lock; the context from the first call is the one
     * kept.
     */
    public static synchronized Mai3400DashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai3400DashCam(context);
        }
        return sInstance;
    }

    public Mai3400DashCam(Context context) {
        super(context);
    }

    @Override
    public String getPlugin() {
        return "Mai3400DashCam";
    }

    @Override
    public String getPluginName() {
        // getPlugin is resolved by dynamic dispatch, so a subclass that overrides getPlugin also
        // changes this name.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public OtaConfig getOtaConfig() {
        // Uses the three-argument OtaConfig with no _4G identifier pair, in line with support4G
        // returning false.
        return new OtaConfig(3, "FW_DR3400", "DR3400");
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr3400;
    }

    @Override
    public List<DeviceType> supportList() {
        // Returns a fresh list with one device type, module 98001 with type 98; the Intl subclass
        // replaces this list.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(98001);
        deviceType.setType(98);
        list.add(deviceType);
        return list;
    }

    @Override
    public int getDashCamCategory() {
        return 4;
    }

    @Override
    public boolean supportRTSPRecord() {
        return false;
    }

    @Override
    public boolean supportExternalGps() {
        return true;
    }

    @Override
    public boolean needOtaPath() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Creates a new MainSettingMenuConfig bound to this object on each call.
        return new MainSettingMenuConfig(this);
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_stream_media_small_icon;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_hisi_stream_media_snapshot_3400;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_hisi_stream_media_simple_icon_3400;
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[] {"70mai_S400_"};
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean support4G(Long module) {
        return false;
    }

    @Override
    public int getOrderIndex() {
        return -1;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public boolean otaByOkHttpClient() {
        return true;
    }
}
