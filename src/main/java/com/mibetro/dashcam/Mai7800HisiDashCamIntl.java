/*
 * Describes one dash-cam model by answering DashCam's queries with fixed flags, resource ids, a
 * device type and module, an SSID prefix and OTA settings. This model turns on BLE, the inside
 * camera, a 4K rear camera, the timeline and regulatory information. Constructing the object also
 * initialises BluetoothManager with a logger that forwards to AppLogger. getInstance lazily builds
 * one shared instance, and Mai7800HisiDashCam reuses all of this by extending the class.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.model.config.OtaConfig;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai7800HisiDashCamIntl extends DashCam {

    private static final String TAG = "Mai7800HisiDashCamIntl";

    public Mai7800HisiDashCamIntl(Context context) {
        super(context);
        // BluetoothManager.init receives mContext and a logger whose d, e and w methods pass each
        // tag and message to AppLogger.debugTag, errorTag and warnTag. Any Exception thrown here
        // is caught, so the object is still constructed; Errors are not caught.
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
            // Bluetooth initialisation failure is ignored
        }
    }

    /**
     * This static is separate from the subclass's sInstance, so each class hands out its own
     * object.
     */
    private static Mai7800HisiDashCamIntl sInstance;

    /**
     * Only the first call, or concurrent first calls serialised by synchronized, constructs the
     * object and so runs BluetoothManager.init once. Later calls return the stored instance and
     * ignore their context.
     */
    public static synchronized Mai7800HisiDashCamIntl getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new Mai7800HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_7800_snapshot_device;
    }

    @Override
    public boolean supportInsideCamPhoto() {
        return true;
    }

    @Override
    public boolean supportInsideCamera() {
        return true;
    }

    @Override
    public boolean supportDetectUploadRearCamPhoto() {
        return true;
    }

    @Override
    public boolean support4kRearCamera() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return true;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public boolean supportBLE() {
        return true;
    }

    @Override
    public boolean supportRearCamera() {
        return true;
    }

    @Override
    public boolean supportTimeLine() {
        return true;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public boolean supportRsButton() {
        return true;
    }


    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public String getPlugin() {
        return "Mai7800HisiDashCamIntl";
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr7800;
    }

    @Override
    public int[] getPluginMasterLogoRes() {
        return new int[]{
                R.drawable.dc_master_logo_5800,
                R.drawable.dc_master_small_logo_5800,
                R.mipmap.starvis_logo
        };
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_7800;
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean isUseSmallVideo() {
        return false;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public List<DeviceType> supportList() {
        // Every call builds a new one-element list with module 128002 and type 128. The subclass
        // returns 128001 for the same type.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(128002);
        deviceType.setType(128);
        list.add(deviceType);
        return list;
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR7800", "DR7800");
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // List.of gives an immutable one-element list. Its label is read through BaseApplication's
        // application context.
        return List.of(
                new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia)
        );
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_F800_"};
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_7800_simple_device;
    }

    @Override
    public boolean support4G(Long newChannelId) {
        return false;
    }

    @Override
    public boolean supportFlutterSetting() {
        return true;
    }

    @Override
    public boolean supportMasterLogo() {
        return true;
    }

    @Override
    public boolean supportDeviceGuide() {
        return true;
    }

    @Override
    public boolean supportRearCamPhoto() {
        return true;
    }

    @Override
    public boolean supportRearCamTimeLapse() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportRTSPRecord() {
        return false;
    }
}
