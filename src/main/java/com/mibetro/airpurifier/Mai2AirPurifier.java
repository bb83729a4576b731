/*
 * Concrete single-instance air purifier plugin. It gives the base class its plugin key, category
 * code, names, icons, ordering and one supported device type, and keeps the most recent channel it
 * was given.
 */
package com.mibetro.airpurifier;

import android.content.Context;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

import airpurifier.config.PluginUtils;

public class Mai2AirPurifier extends AirPurifier {

    /**
     * Created lazily by the first getInstance call. Later calls return the same instance and
     * ignore their context argument.
     */
    private static Mai2AirPurifier sInstance;

    private Long mChannel;

    private static final String TAG = "Mai2AirPurifier";

    private Mai2AirPurifier(Context context) {
        // Keeps only the application context, so the long-lived instance holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static Mai2AirPurifier getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mai2AirPurifier(context);
        }
        return sInstance;
    }

    @Override
    public int getAirPurifierCategory() {
        return 2;
    }

    @Override
    public int getCategoryIcon() {
        return R.mipmap.ap_mai2_simple_device_icon;
    }

    @Override
    public String getCategoryName() {
        return BaseApplication.getAppContext().getString(R.string.ap_mai2_category);
    }

    @Override
    public int getOrderIndex() {
        return 8;
    }

    @Override
    public String getPlugin() {
        // Key the base class uses for every database query, for the add-flow bundle and for
        // clearing the cache.
        return "Mai2AirPurifier";
    }

    @Override
    public String getPluginName() {
        return PluginUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.ap_mai2_simple_device_icon;
    }

    @Override
    public int getPluginIcon() {
        return 0;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.ap_mai2_device_small_icon;
    }

    public Long getChannel() {
        // Null until setDeviceChannel has been called.
        return mChannel;
    }

    @Override
    public void setDeviceChannel(DeviceType device, Long channel) {
        // Stores the channel regardless of the device argument, so the last call wins.
        this.mChannel = channel;
    }

    @Override
    public List<DeviceType> supportList() {
        List<DeviceType> supportList = new ArrayList<>();
        DeviceType supportType = new DeviceType();
        // The one supported entry pairs module 19001 with type 19.
        supportType.setModule(19001);
        supportType.setType(19);
        supportList.add(supportType);
        return supportList;
    }
}
