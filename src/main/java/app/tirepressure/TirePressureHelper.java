/*
 * Static helpers for tire-pressure devices that decide whether a firmware code is supported, map
 * between plugin names and device-id prefixes, and resolve the plugin for a device type or stored
 * device. They also open the main screen, delete stored devices, remove Bluetooth bonds and post a
 * refresh event. isSupported, findPluginByType and findPluginByDevice all match on DeviceType
 * equality, comparing type and module.
 */
package app.tirepressure;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.ReflectUtils;
import com.mibetro.tirepressure.MaiTirePressure;
import com.mibetro.tirepressure.MaiTirePressureExternal;
import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.manager.BackgroundChecker;
import com.mibetro.tirepressure.manager.DatabaseService;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.ui.activity.MainActivity;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class TirePressureHelper {
    public static boolean isSupported(long firmwareVersion, IPlatformPlugin plugin) {
        boolean found = false;
        // the leading digits of the code carry the device type and module
        DeviceType deviceType = new DeviceType();
        // Example: 32001001 gives type 32 and module 32001, since the divisions truncate.
        deviceType.setType((int) (firmwareVersion / 1000000));
        deviceType.setModule((int) (firmwareVersion / 1000));
        // Linear scan of the plugin's supported types; the loop stops at the first equal
        // DeviceType.
        Iterator it = plugin.supportList().iterator();
        while (true) {
            if (it.hasNext()) {
                if (((DeviceType) it.next()).equals(deviceType)) {
                    found = true;
                    break;
                }
            } else {
                break;
            }
        }
        if (found) {
            List<Pair<DeviceType, List<Long>>> overWriteSupportList = plugin.getOverWriteSupportList();
            // With no override list, a type match alone is enough.
            if (overWriteSupportList == null || overWriteSupportList.size() <= 0) {
                return true;
            }
            Iterator pairIterator = overWriteSupportList.iterator();
            while (true) {
                if (pairIterator.hasNext()) {
                    Pair<DeviceType, List<Long>> pair = (Pair) pairIterator.next();
                    // Only the first pair for this type counts; an empty or null version list
                    // allows every firmware, otherwise the exact code must be listed.
                    if (pair.first.equals(deviceType)) {
                        return pair.second == null || ((List) pair.second).size() <= 0 || ((List) pair.second).contains(Long.valueOf(firmwareVersion));
                    }
                } else {
                    break;
                }
            }
        }
        // Reached when the type is not supported, or when a non-empty override list has no pair
        // for this type.
        return false;
    }

    public static void removeDevice(Context context, String deviceId) {
        DatabaseService.getInstance(context).deleteDevice(deviceId);
    }

    public static void openMainActivity(Context context, String deviceId) {
        // The background checker is registered before the screen opens.
        BackgroundChecker.getInstance(context).register();
        Intent i = new Intent();
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        i.putExtra("deviceId", deviceId);
        i.setClass(context, MainActivity.class);
        context.startActivity(i);
    }

    /**
     * Inverse of getPluginName; unknown names throw rather than returning null.
     */
    public static String getIdPrefix(String pluginName) {
        if ("MaiTirePressure".equals(pluginName)) {
            return "70mai_t01_";
        }
        if ("MaiTirePressureExternal".equals(pluginName)) {
            return "70mai_t02_";
        }
        throw new IllegalArgumentException(pluginName + " is not an available device!");
    }

    public static String getOtaDirectory() {
        return "ota" + File.separator + "tirepressure";
    }

    public static IPlatformPlugin findPluginByType(Context context, DeviceType deviceType) {
        // MaiTirePressure is checked first, so it wins if both plugins list the type; null if
        // neither does.
        if (MaiTirePressure.getInstance(context).supportList().contains(deviceType)) {
            return MaiTirePressure.getInstance(context);
        }
        if (MaiTirePressureExternal.getInstance(context).supportList().contains(deviceType)) {
            return MaiTirePressureExternal.getInstance(context);
        }
        return null;
    }

    public static IPlatformPlugin findPluginByDevice(Context context, String deviceId) {
        DBDevice dbDevice = DatabaseService.getInstance(context).getDevice(deviceId);
        // Returns null when the id is not in the database.
        if (dbDevice == null) {
            return null;
        }
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(dbDevice.getModule());
        deviceType.setType(dbDevice.getType());
        return findPluginByType(context, deviceType);
    }

    public static String getPluginName(String deviceId) {
        // Matches the prefix anywhere in the id, checking the t01 prefix before t02; other ids
        // give null.
        if (deviceId.contains("70mai_t01_")) {
            return "MaiTirePressure";
        }
        if (deviceId.contains("70mai_t02_")) {
            return "MaiTirePressureExternal";
        }
        return null;
    }

    public static String getPluginDisplayName(Context context, String pluginName) {
        if ("MaiTirePressure".equals(pluginName)) {
            return BaseApplication.getAppContext().getString(R.string.tp_mai_plugin_name);
        }
        if ("MaiTirePressureExternal".equals(pluginName)) {
            return BaseApplication.getAppContext().getString(R.string.tp_mai_external_plugin_name);
        }
        throw new IllegalArgumentException(pluginName + " is not an available device!");
    }

    public static boolean isVersionSupported(Long versionCode) {
        // Null gives false; 32001001 itself passes, 32001000 does not.
        return versionCode != null && versionCode.longValue() >= 32001001;
    }

    public static boolean removeBond(BluetoothDevice device) {
        Boolean result = false;
        // An unknown or unbonded device returns false without calling the hidden API.
        if (device == null || device.getBondState() == BluetoothDevice.BOND_NONE) {
            return false;
        }
        // removeBond is a hidden API, so it is invoked via reflection
        try {
            result = (Boolean) ReflectUtils.invokeMethod(device.getClass().getName(), device, "removeBond", new Class[0], new Object[0]);
        } catch (Exception e) {
        }
        // If the reflective call throws, result stays false.
        return result.booleanValue();
    }

    public static void requestAutoRefresh(Context context) {
        // Posts a fixed value on the "auto_refresh" channel so its observers are notified.
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }
}
