/*
 * Extends Mai2840HisiDashCam directly rather than Mai2841HisiDashCam, so it repeats the 2841 image
 * overrides, BLE icon override and status bar flag itself. It adds its own plugin key, SSID
 * prefix, OTA identifiers, device type and regulatory entry. It also keeps its own channel field
 * and its own shared instance.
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

public class Mai2841HisiDashCamIntl extends Mai2840HisiDashCam {

    private static Mai2841HisiDashCamIntl sInstance;
    /**
     * Hides the parent's mChannel; both channel overrides below read and write only this field.
     */
    private Long mChannel;

    public static synchronized Mai2841HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2841HisiDashCamIntl(context);
        }
        return sInstance;
    }

    public Mai2841HisiDashCamIntl(Context context) {
        super(context);
    }

    @Override
    public String getPlugin() {
        return "Mai2841HisiDashCamIntl";
    }

    @Override
    public boolean setLiveVideoStatusbarVisibility() {
        return true;
    }

    /**
     * Same body as the parent's; getPlugin() already resolves to this class's key either way.
     */
    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{
                "70mai_A800NANO_"
        };
    }

    @Override
    public int getPluginIllustration() {
        return R.mipmap.dc_device_illustration_dr2420;
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.dc_ic_add_device_dr2420;
    }

    @Override
    public int getSnapShotDeviceIcon() {
        return R.mipmap.dc_ic_hisi_2420_snapshot_device;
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
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR2841_B01", "DR2841_B01");
    }

    @Override
    public Integer getPluginBleFindIcon() {
        return R.drawable.dc_ic_ble_find_device_2420;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> deviceTypes = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        // Module 125002 with type 125, unlike the type 100 used by the other subclasses of
        // Mai2840HisiDashCam.
        deviceType.setModule(125002);
        deviceType.setType(125);
        deviceTypes.add(deviceType);
        return deviceTypes;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // An unmodifiable one-entry list built from the dc_malaysia string and its icon, read
        // through the application context.
        return List.of(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia),
                R.drawable.dc_ic_regulatory_information_malaysia));
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

}
