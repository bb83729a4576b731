/*
 * Describes the power-station category to the host's device profile list: a fixed code 4, the
 * simple icon and a name read from string resources through the context kept at construction.
 * Starting setup opens GuideActivity with plugin "MaiPowerStation" and type 0, and setDevice
 * ignores its argument.
 */
package com.mibetro.powerstation;

import android.content.Context;
import android.os.Bundle;

import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.DeviceProfile;
import com.mibetro.midrive.base.utils.SystemUtils;
import com.mibetro.powerstation.ui.activity.GuideActivity;

public class MaiPowerStationCategory extends DeviceProfile {

    private Context mContext;

    public MaiPowerStationCategory(Context context) {
        mContext = context;
    }

    @Override
    public int getDeviceCode() {
        return 4;
    }

    @Override
    public int getIconRes() {
        return R.mipmap.ps_ic_simple;
    }

    @Override
    public void setDevice(DeviceType device) {

    }

    @Override
    public String getDeviceName() {
        return mContext.getString(R.string.ps_2001_category_name);
    }

    @Override
    public void init(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("plugin", "MaiPowerStation");
        bundle.putInt("type", 0);
        // Opens the guide with the context passed to init, not the one stored by the constructor.
        SystemUtils.openActivity(context, GuideActivity.class, bundle);
    }
}
