/*
 * Answers network questions through ConnectivityManager and WifiManager taken from the application
 * context, and hands process binding to NetworkBindManager. The internet and cellular checks look
 * only at the default network. The Wi-Fi checks scan every network, so a Wi-Fi without internet
 * that is not the default still counts as connected. Device matching compares SSIDs after
 * stripping the quotes the platform adds, and BSSIDs after normalizing MAC text. A missing system
 * service makes most checks return false or null.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.NetworkBindManager;

import java.util.List;
import java.util.Locale;

/**
 * Network state (internet, mobile data, Wi-Fi and the device hotspot) and binding the process to
 * the device's Wi-Fi (through {@link NetworkBindManager}).
 */
public class NetworkUtils {

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Returns the capabilities of the default network only. It gives null when there is no
     * service, no active network, or the network vanished in between.
     */
    private static NetworkCapabilities activeCapabilities(Context context) {
        ConnectivityManager cm = connectivity(context);
        if (cm == null) {
            return null;
        }
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    public static boolean isNetworkAvailable() {
        NetworkCapabilities caps = activeCapabilities(BaseApplication.getAppContext());
        // The INTERNET capability is what the network declares. Whether the system has validated
        // that access is not checked here.
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isMobileDataConnected() {
        NetworkCapabilities caps = activeCapabilities(BaseApplication.getAppContext());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static boolean isMobileNetwork() {
        return isMobileDataConnected();
    }

    public static boolean isMobileConnected() {
        return isMobileDataConnected();
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = wifiManager(context);
        return wm != null && wm.isWifiEnabled();
    }

    public static WifiInfo getConnectionInfo(Context context) {
        WifiManager wm = wifiManager(context);
        return wm == null ? null : wm.getConnectionInfo();
    }

    public static WifiInfo getWifiInfo(Context context) {
        return getConnectionInfo(context);
    }

    /**
     * True when some Wi-Fi network is connected (the device's hotspot included).
     */
    public static boolean hasConnectedWifi(Context context) {
        ConnectivityManager cm = connectivity(context);
        if (cm == null) {
            return false;
        }
        // All networks are scanned, not just the default one. A device hotspot without internet is
        // therefore found even while cellular carries the default route.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        return hasConnectedWifi(context);
    }

    private static String currentSsid(Context context) {
        WifiInfo info = getConnectionInfo(context);
        return info == null ? null : unquote(info.getSSID());
    }

    private static String unquote(String ssid) {
        // getSSID returns the name in double quotes when it decodes as UTF-8, so "\"Cam\"" becomes
        // Cam. The length check keeps a lone quote character as it is.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static String normalizeMac(String mac) {
        // Makes MAC text comparable regardless of separators and case. AA-BB-CC-00-11-22 and
        // aa:bb:cc:00:11:22 both become aabbcc001122, and null becomes the empty string.
        return mac == null ? "" : mac.replace(":", "").replace("-", "").toLowerCase(Locale.ROOT);
    }

    public static boolean ssidEquals(String a, String b) {
        a = unquote(a);
        b = unquote(b);
        // Both sides are unquoted, so a platform-quoted SSID matches a plain one. An empty or null
        // first value never matches, not even another empty one.
        return !TextUtils.isEmpty(a) && a.equals(b);
    }

    /**
     * True when the current Wi-Fi is the device's: its BSSID matches identifier (the device's
     * Wi-Fi MAC or id), or its SSID is ssid.
     */
    public static boolean isConnectedToWifi(Context context, String identifier, String ssid) {
        if (!hasConnectedWifi(context)) {
            return false;
        }
        WifiInfo info = getConnectionInfo(context);
        if (info == null) {
            return false;
        }
        // The BSSID match is tried first. The SSID is the fallback, so a matching name on any
        // access point also counts.
        if (!TextUtils.isEmpty(identifier) && normalizeMac(identifier).equals(normalizeMac(info.getBSSID()))) {
            return true;
        }
        return ssidEquals(info.getSSID(), ssid);
    }

    public static boolean isWifiConnected(Context context, String ssid, String deviceTypeName) {
        return hasConnectedWifi(context) && ssidEquals(currentSsid(context), ssid);
    }

    public static boolean isConnectedToAccessPoint(Context context, String deviceId, String bssid) {
        WifiInfo info = getConnectionInfo(context);
        // An empty bssid returns false, so it cannot match the empty string that a null BSSID
        // normalizes to.
        return info != null && hasConnectedWifi(context) && !TextUtils.isEmpty(bssid)
                && normalizeMac(bssid).equals(normalizeMac(info.getBSSID()));
    }

    public static boolean isConnectedToAnySsid(Context context, List<String> ssids) {
        // A null list, or no Wi-Fi at all, gives false before the current SSID is read.
        if (ssids == null || !hasConnectedWifi(context)) {
            return false;
        }
        String current = currentSsid(context);
        for (String ssid : ssids) {
            if (ssidEquals(current, ssid)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static WifiConfiguration findExistingWifiConfig(Context context, String ssid) {
        WifiManager wm = wifiManager(context);
        if (wm == null) {
            return null;
        }
        List<WifiConfiguration> configs;
        try {
            // The call can throw SecurityException when the app lacks the required permission.
            // That case is reported as no configuration found.
            configs = wm.getConfiguredNetworks();
        } catch (SecurityException e) {
            return null;
        }
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                if (ssidEquals(config.SSID, ssid)) {
                    return config;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public static void disconnectWifi(Context context, String ssid) {
        WifiConfiguration config = findExistingWifiConfig(context, ssid);
        WifiManager wm = wifiManager(context);
        if (wm == null) {
            return;
        }
        if (config != null) {
            // The saved network is disabled first, which stops the system from rejoining it. The
            // link is then dropped only if it is the current network.
            wm.disableNetwork(config.networkId);
        }
        if (ssidEquals(currentSsid(context), ssid)) {
            wm.disconnect();
        }
    }

    /**
     * The Wi-Fi gateway's address; defaultIp when the platform reports none.
     */
    @SuppressWarnings("deprecation")
    public static String getGatewayIp(String defaultIp) {
        WifiManager wm = wifiManager(BaseApplication.getAppContext());
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        // A gateway of 0 means no DHCP gateway is known, so the caller's fallback is returned.
        if (dhcp == null || dhcp.gateway == 0) {
            return defaultIp;
        }
        int ip = dhcp.gateway;
        // The int holds the address low byte first, so 0x0101A8C0 gives 192, 168, 1 and 1, that is
        // 192.168.1.1. The & 0xff also removes the sign bits that >> copies in when the top byte
        // is above 127.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * Sends the process's traffic over the device's Wi-Fi; hasNet allows picking a Wi-Fi that
     * has internet access when there are several.
     */
    public static void bindProcessToWifi(Context context, boolean hasNet) {
        NetworkBindManager.getInstance().init(context);
        NetworkBindManager.getInstance().bindWifiFiltered(hasNet, null);
    }

    public static void unbindProcessFromWifi(Context context) {
        NetworkBindManager.getInstance().init(context);
        NetworkBindManager.getInstance().unbindProcess();
    }

    /**
     * Lets the system route traffic again (the process is no longer bound to the device).
     */
    public static void restoreNetwork(Context context) {
        unbindProcessFromWifi(context);
    }
}
