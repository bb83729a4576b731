/*
 * Maps power-station devices to their platform plugin and adds small helpers around them. Device
 * type and module form a DeviceType, which getPluginForType checks against each plugin's
 * supportList. getPluginForDevice feeds that same lookup from the stored device record.
 * getPluginByName and getDisplayName map fixed plugin names instead. The remaining methods send a
 * delete broadcast, post an auto-refresh event, and share a file through a chooser.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.powerstation.PS1001;
import com.mibetro.powerstation.PS2001;
import com.mibetro.powerstation.R;
import com.mibetro.powerstation.manager.DeviceDbManager;
import com.mibetro.powerstation.model.DBDevice;

import java.io.File;

public class PowerStationHelper {

    /**
     * Uses the nickname when set. Otherwise it returns the plugin name, a dash, and characters
     * from the end of the Bluetooth MAC. For "AA:BB:CC:DD:EE:FF" (length 17), substring(12, 14)
     * gives "EE" and substring(15) gives "FF", so the name ends in "-EEFF". A MAC shorter than 5
     * characters throws, and so does a type and module that getPlugin cannot match, because it
     * returns null.
     */
    public static String getDeviceName(DBDevice device) {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        } else {
            return PowerStationHelper.getPlugin(BaseApplication.getAppContext(), device.getType(), device.getModule()).getPluginName() + "-" +
                    device.getBtMac().substring(device.getBtMac().length() - 5, device.getBtMac().length() - 3)
                    + device.getBtMac().substring(device.getBtMac().length() - 2);
        }
    }

    public static IPlatformPlugin getPlugin(Context context, int type, int module) {
        DeviceType deviceType = new DeviceType(type, module);
        return getPluginForType(context, deviceType);
    }

    public static IPlatformPlugin getPluginForType(Context context, DeviceType deviceType) {
        // PS2001 is checked first, so it wins when both support lists contain the type. Returns
        // null when neither list contains it.
        if (PS2001.getInstance(context).supportList().contains(deviceType)) {
            return PS2001.getInstance(context);
        } else if (PS1001.getInstance(context).supportList().contains(deviceType)) {
            return PS1001.getInstance(context);
        }
        return null;
    }

    public static IPlatformPlugin getPluginForDevice(Context context, String deviceId) {
        // Returns null when no record is stored for deviceId, or when no plugin supports the
        // record's type and module.
        DBDevice device = DeviceDbManager.getInstance(context).getDevice(deviceId);
        if (device != null) {
            DeviceType deviceType = new DeviceType();
            deviceType.setModule(device.getModule());
            deviceType.setType(device.getType());
            return PowerStationHelper.getPluginForType(context, deviceType);
        }
        return null;
    }

    public static IPlatformPlugin getPluginByName(Context context, String pluginClassName) {
        if ("MaiPowerStation".equals(pluginClassName)) {
            return PS2001.getInstance(context);
        } else if ("MaiPowerStation1001".equals(pluginClassName)) {
            return PS1001.getInstance(context);
        }
        return null;
    }

    /**
     * Names are matched exactly and case-sensitively. Unknown names throw here, while
     * getPluginByName returns null for them.
     */
    public static String getDisplayName(Context context, String pluginName) {
        if ("MaiPowerStation".equals(pluginName)) {
            return context.getString(R.string.ps_mai_plugin_name);
        } else if ("MaiPowerStation1001".equals(pluginName)) {
            return context.getString(R.string.ps_1001_name);
        } else {
            throw new IllegalArgumentException(pluginName + " is not an available device!");
        }
    }

    public static void sendDeleteBroadcast(Context context) {
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction("com.mibetro.midrive.app.delete.device");
        // sendBroadcastSync runs any registered local receivers before returning, so their effects
        // are visible as soon as this call ends.
        instance.sendBroadcastSync(intent);
    }

    public static void notifyAutoRefresh(Context context) {
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    public static void shareFile(Activity activity, File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority is the package name plus ".fileprovider". It must match a FileProvider
        // declared by the app, and the file must lie under a path that provider exposes; otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        activity.startActivity(Intent.createChooser(shareIntent, ""));
    }
}
