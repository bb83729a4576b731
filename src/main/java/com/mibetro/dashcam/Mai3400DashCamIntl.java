/*
 * Variant of Mai3400DashCam that inherits all its behaviour and changes only the plugin id,
 * matched device type, Wi-Fi prefix and regulatory information. getInstance keeps its own
 * instance, separate from the parent's.
 */
package com.mibetro.dashcam;

import android.content.Context;

import com.mibetro.dashcam.model.RegulatoryInformationBean;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai3400DashCamIntl extends Mai3400DashCam {

    private static Mai3400DashCamIntl sInstance;

    public static synchronized Mai3400DashCamIntl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai3400DashCamIntl(context);
        }
        return sInstance;
    }

    public Mai3400DashCamIntl(Context context) {
        super(context);
    }

    /**
     * The inherited getPluginName calls this through dynamic dispatch, so the name is looked up
     * for "Mai3400DashCamIntl" rather than for the parent's id.
     */
    @Override
    public String getPlugin() {
        return "Mai3400DashCamIntl";
    }

    @Override
    public List<DeviceType> supportList() {
        // Keeps the parent's type 98 but uses module 98002 instead of 98001.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(98002);
        deviceType.setType(98);
        list.add(deviceType);
        return list;
    }

    @Override
    public boolean supportRegulatoryInformation() {
        return true;
    }

    @Override
    public List<RegulatoryInformationBean> getRegulatoryCountry() {
        // Returns a one-entry list, with the country name resolved from the application context on
        // each call.
        return ObjectListConverter.asList(new RegulatoryInformationBean(BaseApplication.getAppContext().getString(R.string.dc_malaysia),
                R.drawable.dc_ic_regulatory_information_malaysia));
    }
    @Override
    public String[] getWifiSSidPrefixs() {
        return new String[] {"70mai_S410_"};
    }
}
