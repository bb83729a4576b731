/*
 * Describes another dash-cam model as a lazily created singleton. It gives the shared DashCam code
 * fixed identity values, icons, an SSID prefix, an OTA file name, a basic menu config and feature
 * flags. supportList accepts four module numbers under one device type. Whether regulatory
 * information is shown depends on DashCamUtils.isGeneralDeviceType(), while the country list
 * itself is fixed. The channel passed to setDeviceChannel is stored and returned by getChannel.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.dashcam.ui.activity.menusetting.config.BaseMenuConfig;
import com.mibetro.dashcam.ui.activity.menusetting.config.BasicMenuConfig2;
import com.mibetro.dashcam.utils.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai1300HisDashCam extends DashCam {
    private static final String TAG = Mai1300HisDashCam.class.getSimpleName();
    private static Mai1300HisDashCam sInstance;

    /**
     * Null until setDeviceChannel is called; support4G ignores both this field and its own channel
     * argument.
     */
    private Long mChannel;

    private Mai1300HisDashCam(Context context) {
        super(context);
    }

    /**
     * Synchronized lazy creation; only the first call's context is used to build the instance.
     */
    public static synchronized Mai1300HisDashCam getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai1300HisDashCam(context);
        }
        return sInstance;
    }

    @Override
    public String[] getVoiceArr() {
        // Four guide strings, re-read from mContext on each call.
        return new String[]{
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_2),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_3),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_4),
                mContext.getString(R.string.dc_70mai_device_guide_voice_info_5)
        };
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_M300_"};
    }

    @Override
    public String getPlugin() {
        return Mai1300HisDashCam.class.getSimpleName();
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
        return R.mipmap.dc_ic_add_device_dr1300;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_mai_1300_snapshot_device;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.dc_ic_4k_small_device;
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
        // Returned as is, with no file extension.
        return "FW_DR1300";
    }

    @Override
    public int getDashCamCategory() {
        return 1;
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr1300;
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public int getGuideWorkMode() {
        return 1;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        mChannel = channel;
    }

    @Override
    public int getOrderIndex() {
        return 9;
    }

    @Override
    public List<DeviceType> supportList() {
        // Four accepted modules, all under type 38, added in the order 38002, 38001, 38004, 38003.
        // A new list is built on each call.
        List<DeviceType> list = new ArrayList<>();
        DeviceType d = new DeviceType();
        d.setModule(38002);
        d.setType(38);
        list.add(d);
        DeviceType f = new DeviceType();
        f.setModule(38001);
        f.setType(38);
        list.add(f);
        DeviceType g = new DeviceType();
        g.setModule(38004);
        g.setType(38);
        list.add(g);
        DeviceType h = new DeviceType();
        h.setModule(38003);
        h.setType(38);
        list.add(h);
        return list;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        // Evaluated on every call, so the answer follows the device-type check at that moment;
        // getRegulatoryCountry below does not check it.
        return DashCamUtils.isGeneralDeviceType();
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // A single Malaysia entry whose label is read from the application context.
        return ListUtils.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia)
                , R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public BaseMenuConfig getSettingConfig() {
        // Creates a new BasicMenuConfig2 bound to this instance on each call.
        return new BasicMenuConfig2(this);
    }

    @Override
    public boolean supportCheckVideCode() {
        return true;
    }

    @Override
    public boolean supportTimeLapseGallery() {
        return true;
    }

}
