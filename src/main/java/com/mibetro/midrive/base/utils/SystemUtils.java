/*
 * Static helpers around Android framework services. Every launch goes through the private start.
 * It adds FLAG_ACTIVITY_NEW_TASK for contexts that are not activities, and it logs instead of
 * throwing when no app handles the intent. The Bluetooth permission set is chosen by SDK level at
 * call time. The request methods pass that set, with the callbacks, to
 * CustomActivity.requestPermissions. The Wi-Fi and VPN checks scan all networks, not only the
 * default one.
 */
package com.mibetro.midrive.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;
import androidx.fragment.app.Fragment;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.ui.CommonBaseActivity;
import com.mibetro.midrive.base.ui.CustomActivity;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import io.reactivex.functions.Action;

/**
 * Platform helpers: opening screens and system settings, permissions, app and network facts.
 * Permission callbacks are RxJava Actions (callback.ActionCallback is one).
 */
public class SystemUtils {

    /**
     * Android 12 and later guard Bluetooth scanning and connecting behind these runtime
     * permissions.
     */
    private static final String[] BLUETOOTH_PERMISSIONS_S = {
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Before Android 12, Bluetooth scans need location permission, so this pair is requested
     * instead.
     */
    private static final String[] BLUETOOTH_PERMISSIONS_OLD = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    public static void openActivity(Context context, Class<?> cls, Bundle bundle) {
        startActivity(context, cls, bundle);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        // cls must be an activity declared in the manifest. Otherwise start only logs the
        // ActivityNotFoundException.
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        start(context, intent);
    }

    /**
     * Shows the fragment alone in a {@link CommonBaseActivity}, with bundle as its arguments.
     */
    public static void openFragmentActivity(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(context, CommonBaseActivity.class);
        // The host learns the fragment by its class name. The bundle travels as one nested extra
        // under its own key.
        intent.putExtra("fragment_param_class", fragmentClass.getName());
        if (bundle != null) {
            intent.putExtra("fragment_param_data", bundle);
        }
        start(context, intent);
    }

    /**
     * Opens url in the browser, with params appended to its query.
     */
    public static void openUrl(Context context, String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // buildUpon keeps any existing query, and appendQueryParameter encodes keys and
                // values. A null value becomes an empty parameter, so {id=7, a=null} appends
                // id=7&a=.
                builder.appendQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        start(context, new Intent(Intent.ACTION_VIEW, builder.build()));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from an application or service context requires a new task, or
            // the platform throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing handler, such as no browser, is logged and ignored. Other exceptions still
            // reach the caller.
            AppLogger.error("SystemUtils start " + intent, e);
        }
    }

    public static void openWifiSettings(Context context) {
        start(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void openLocationSettings(Context context) {
        start(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void openBluetoothSettings(Context context) {
        start(context, new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    public static void openAppDetailsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's own page in the system app settings.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    public static boolean isRtl() {
        // The direction comes from the default locale alone, not from the current view or
        // configuration.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static String getMimeType(File file, String defaultType) {
        String name = file == null ? null : file.getName();
        // Only the text after the last dot is used as the extension, so photo.backup.JPG looks up
        // jpg. A name ending in a dot, or an extension with no match, gives defaultType.
        if (name != null && name.lastIndexOf('.') >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            if (type != null) {
                return type;
            }
        }
        return defaultType;
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName can be null when the manifest sets none.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? context.getPackageName() : label.toString();
    }

    public static int getTargetSdkVersion() {
        return BaseApplication.getAppContext().getApplicationInfo().targetSdkVersion;
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        // LocationManager.isLocationEnabled exists from API 28. On older versions location counts
        // as on when either the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return lm.isLocationEnabled();
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The place name of a reverse-geocoding result (kept in its deviceType), or a text telling
     * why there is none.
     */
    public static String getLocationDescription(Context context, DeviceInfo info) {
        // A missing or offline result is reported as a network error before the place name is
        // checked.
        if (info == null || !info.isOnline()) {
            return context.getString(R.string.location_net_error);
        }
        if (TextUtils.isEmpty(info.getDeviceType())) {
            return context.getString(R.string.location_unknow);
        }
        return info.getDeviceType();
    }

    /**
     * The formatted address of a reverse-geocoding result (kept in its alias), or "".
     */
    public static String getLocationAddress(Context context, DeviceInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAlias())) {
            return "";
        }
        return info.getAlias();
    }

    private static String[] bluetoothPermissions() {
        // Android 12 is API 31 (VERSION_CODES.S), and the check uses the running device's version.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? BLUETOOTH_PERMISSIONS_S : BLUETOOTH_PERMISSIONS_OLD;
    }

    public static boolean hasBluetoothPermissions(Context context) {
        for (String permission : bluetoothPermissions()) {
            // Every permission in the set must be granted. One missing permission is enough to
            // return false.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasLocationPermission(Context context) {
        // Either precision counts, so approval for coarse location alone also returns true.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the Bluetooth permissions (with the activity's rationale and retry dialogs); action
     * runs once they are granted, cancel when the user gives up.
     */
    public static void requestBluetoothPermissions(CustomActivity activity, Action cancel, Action action) {
        // A null activity means nothing is requested and neither callback runs.
        if (activity == null) {
            return;
        }
        // Unlike the quiet variant, this does not check for granted permissions first.
        activity.requestPermissions(action, cancel, bluetoothPermissions());
    }

    /**
     * As {@link #requestBluetoothPermissions}, but runs action at once when the permissions are
     * already granted.
     */
    public static void requestBluetoothPermissionsQuietly(CustomActivity activity, Action cancel, Action action) {
        if (activity == null) {
            return;
        }
        // When everything is granted, the action runs directly on the calling thread and cancel is
        // not used.
        if (hasBluetoothPermissions(activity)) {
            try {
                if (action != null) {
                    action.run();
                }
            } catch (Exception e) {
                // An exception thrown by the action is printed and swallowed, so it does not reach
                // the caller.
                e.printStackTrace();
            }
            return;
        }
        activity.requestPermissions(action, cancel, bluetoothPermissions());
    }

    /**
     * True when the process is on a Wi-Fi network the system has not validated for internet
     * access, as a device's own hotspot is.
     */
    public static boolean isConnectedToDeviceWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            // Unvalidated means the system has not confirmed working internet on that Wi-Fi. An
            // ordinary Wi-Fi that is still being checked right after connecting can also match.
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    && !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVpnConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            // Any VPN among all networks counts, even when it is not the default route.
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }
}
