/*
 * International variant of the 2420 model that inherits its parent's behaviour and overrides the
 * plugin key, device type, Wi-Fi SSID prefix and OTA names. It also turns on regulatory
 * information with one country entry. Its lazily created instance is separate from the parent's.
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

public class Mai2421HisiDashCamIntl extends Mai2420HisiDashCam {

    private static final String TAG = "Mai2421HisiDashCamIntl";

    private static Mai2421HisiDashCamIntl sInstance;

    /**
     * Runs the parent constructor, including its BluetoothManager.init call.
     */
    private Mai2421HisiDashCamIntl(Context context) {
        super(context);
    }

    public static synchronized Mai2421HisiDashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2421HisiDashCamIntl(context);
        }
        return sInstance;
    }

    @Override
    public OtaConfig getOtaConfig() {
        return new OtaConfig(3, "FW_DR2421_B01", "DR2421_B01");
    }

    @Override
    public String getPlugin() {
        return "Mai2421HisiDashCamIntl";
    }

    @Override
    public String getPluginName() {
        return DashCamUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public List<DeviceType> supportList() {
        ArrayList<DeviceType> sl = new ArrayList<DeviceType>();
        DeviceType t = new DeviceType();
        // Uses module 123002 of type 123, not the type 92 used by the parent.
        t.setModule(123002);
        t.setType(123);
        sl.add(t);
        return sl;
    }

    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[]{"70mai_A410NANO_"};
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // List.of returns an immutable one-entry list. The label is read from BaseApplication's
        // application context rather than from mContext.
        return List.of(new RegulatoryInformationBean(BaseApplication.getAppContext()
                .getString(R.string.dc_malaysia), R.drawable.dc_ic_regulatory_information_malaysia));
    }
}
