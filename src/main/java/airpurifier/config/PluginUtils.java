/*
 * Static helpers for the air purifier plug-in that hold no state of their own. They resolve a
 * plug-in from a device type or a stored device id, give localized plug-in names, work out filter
 * wear and cleaned air from the three modes' run times, open the main screen, and remove a device
 * or a bond.
 */
package airpurifier.config;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.mibetro.airpurifier.Mai2AirPurifier;
import com.mibetro.airpurifier.MaiAirPurifier;
import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.BackgroundMonitor;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.ui.activity.MainActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.ReflectUtils;

import java.io.File;

/**
 * Helpers of the air purifier plug-in (the counterpart of TirePressureHelper): finding the plug-in
 * of a device, names, filter wear, opening the main screen and telling the app the device list
 * changed.
 */
public class PluginUtils {
    /** Filter life in weighted minutes: 2000 hours in standard mode. */
    private static final double FILTER_LIFE = 2000 * 60;
    /** Wear and air flow (m3 per minute) of the silent, standard and speed modes. */
    private static final double WEAR_SILENT = 0.5, WEAR_STANDARD = 1.0, WEAR_SPEED = 2.0;
    private static final double FLOW_SILENT = 0.5, FLOW_STANDARD = 1.2, FLOW_SPEED = 2.5;

    /**
     * MaiAirPurifier is checked first, so a type that both support resolves to it; the result is
     * null when neither lists the type.
     */
    public static IPlatformPlugin findPluginByType(Context context, DeviceType deviceType) {
        if (MaiAirPurifier.getInstance(context).supportList().contains(deviceType)) {
            return MaiAirPurifier.getInstance(context);
        }
        if (Mai2AirPurifier.getInstance(context).supportList().contains(deviceType)) {
            return Mai2AirPurifier.getInstance(context);
        }
        return null;
    }

    /**
     * Returns null when the id is not in the database; otherwise the stored type and module form
     * the lookup key.
     */
    public static IPlatformPlugin getPlugin(Context context, String deviceId) {
        DBDevice dbDevice = DatabaseService.getInstance(context).getDevice(deviceId);
        if (dbDevice == null) {
            return null;
        }
        return findPluginByType(context, new DeviceType(dbDevice.getType(), dbDevice.getModule()));
    }

    /**
     * Only the two exact names map to string resources; any other value, null included, throws
     * IllegalArgumentException.
     */
    public static String getPluginName(Context context, String pluginName) {
        if ("MaiAirPurifier".equals(pluginName)) {
            return BaseApplication.getAppContext().getString(R.string.ap_mai_plugin_name);
        }
        if ("Mai2AirPurifier".equals(pluginName)) {
            return BaseApplication.getAppContext().getString(R.string.ap_mai2_plugin_name);
        }
        throw new IllegalArgumentException(pluginName + " is not an available device!");
    }

    /**
     * Null, zero and negative channels all count as invalid.
     */
    public static boolean isInvalidChannel(Long channel) {
        return channel == null || channel <= 0;
    }

    public static String getSavePath() {
        return "ota" + File.separator + "airpurifier";
    }

    /** Share of the filter life used, in percent (may exceed 100). */
    public static int getUsedPercent(int silentTime, int standardTime, int speedTime) {
        // Weighted minutes are divided by FILTER_LIFE and truncated: 600 silent, 1200 standard and
        // 300 speed minutes give 300 + 1200 + 600 = 2100, and 2100 * 100 / 120000 = 1.75, so the
        // result is 1.
        double wear = silentTime * WEAR_SILENT + standardTime * WEAR_STANDARD + speedTime * WEAR_SPEED;
        return (int) (wear * 100 / FILTER_LIFE);
    }

    /** Air cleaned so far, in m3. */
    public static double computeAirCache(int silentTime, int standardTime, int speedTime) {
        // Example: 10 minutes in each mode give 5 + 12 + 25 = 42 m3.
        return silentTime * FLOW_SILENT + standardTime * FLOW_STANDARD + speedTime * FLOW_SPEED;
    }

    public static void startDeviceMain(Context context, String deviceId) {
        BackgroundMonitor.getInstance(context).register();
        Intent intent = new Intent();
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
        // Android throw, so only that case adds the flag.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("deviceId", deviceId);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void unbindDevice(Context context, String deviceId) {
        DatabaseService.getInstance(context).deleteDevice(deviceId);
        // Deletion happens before the notice, so observers that reload on it no longer see the
        // device.
        notifyDeviceListChanged(context);
    }

    public static void clearCache(Context context, String pluginName) {
        DatabaseService.getInstance(context).deleteDevice(pluginName);
    }

    public static void notifyDeviceListChanged(Context context) {
        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
    }

    public static boolean removeBond(BluetoothDevice device) {
        Boolean result = false;
        // Null or unbonded devices return false at once; otherwise the removeBond method is called
        // through reflection, and a call that fails leaves false.
        if (device == null || device.getBondState() == BluetoothDevice.BOND_NONE) {
            return false;
        }
        try {
            result = (Boolean) ReflectUtils.invokeMethod(device.getClass().getName(), device, "removeBond", new Class[0], new Object[0]);
        } catch (Exception e) {
        }
        return result;
    }
}
