/*
 * Describes one dashcam model to the shared DashCam base as a lazily created singleton that
 * answers the app's capability, resource and naming queries, mostly with constants, for the module
 * 70002 and type 70 pair listed in supportList. Construction also routes the Bluetooth layer's log
 * output into AppLogger. The only mutable state is the channel stored by setDeviceChannel and read
 * back by getChannel. getPluginName depends on the getPlugin key, and getRegulatoryCountry reads
 * its label through the application context rather than the stored one.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.FullSettingMenuConfig2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.utils.AppLogger;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

import java.util.ArrayList;
import java.util.List;

public class Mai2210HisiDashCamIntl extends DashCam {
    private static final String TAG = "Mai2210HisiDashCamIntl";
    private static Mai2210HisiDashCamIntl sInstance;
    private Long mChannel;

    private Mai2210HisiDashCamIntl(Context context) {
        super(context);
        // Sends the Bluetooth library's debug, error and warning messages to the matching
        // AppLogger call under the library's own tag; any exception from init is caught and
        // dropped, so the instance is still built when init fails.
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
     * Synchronized lazy singleton: only the Context given on the first call reaches the
     * constructor, and later calls return that same instance and ignore their argument.
     */
    public static synchronized Mai2210HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2210HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public List<DeviceType> supportList() {
        // A fresh one-entry list is built on every call, so a caller that changes it affects no
        // later result.
        List<DeviceType> list = new ArrayList<>();
        DeviceType item = new DeviceType();
        item.setModule(70002);
        item.setType(70);
        list.add(item);
        return list;
    }

    @Override
    public boolean supportP2PResend() {
        return true;
    }

    @Override
    public int getDashCamCategory() {
        return 0;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Yields a single Malaysia entry whose label string is resolved through BaseApplication's
        // context each time this is called.
        return ObjectListPacker.asList(
            new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia)
        );
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType item, Long channel) {
        // Keeps only the channel and ignores the DeviceType argument; getChannel returns null
        // until this has run.
        mChannel = channel;
    }

    @Override
    public boolean support4G(Long aLong) {
        return false;
    }

    @Override
    public boolean deleteLinkBackCam() {
        return false;
    }

    @Override
    public boolean supportBLE() {
        return false;
    }

    @Override
    public String getPlugin() {
        return "Mai2210HisiDashCamIntl";
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_hisi_device_small_icon;
    }

    @Override
    public String getPluginName() {
        // The display name is looked up with the getPlugin key, so changing that string also
        // changes which name is found.
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public boolean supportLiveVideoStatusbar() {
        return true;
    }

    @Override
    public boolean supportOfflineWheelPath() {
        return false;
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // A new menu config wrapping this instance is created on every call rather than cached.
        return new FullSettingMenuConfig2(this);
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2210;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2210;
    }

    @Override
    public String getOtaFName() {
        return "FW_DR2210";
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A200_"};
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
    public boolean supportTimeLapseGallery() {
        return true;
    }

    @Override
    public boolean supportFilterModeInDeviceAlbum() {
        return true;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public boolean isRelateWdr() {
        return true;
    }

    @Override
    public boolean isHideMenuSet() {
        return true;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2210_snapshot_device;
    }

    @Override
    public boolean isUseSmallVideo() {
        return true;
    }

    @Override
    public boolean rtspLowDelay() {
        return true;
    }

    @Override
    public String getConfigKey() {
        return "DR2210";
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return false;
    }
}
