/*
 * Tracks Wi-Fi state for the app as one shared instance that receives system Wi-Fi broadcasts and
 * passes them on to five kinds of listeners. onReceive routes each broadcast by its action.
 * Connection changes update the stored SSID, tell SSID and network listeners, and schedule a
 * delayed check that reports enabled, connected, SSID and BSSID to weakly held connection
 * listeners. Configuration changes are checked for an authentication-failure disable reason, and
 * radio on/off and scan results go to their own listeners. Separately, requestNetwork asks
 * ConnectivityManager for a network and sends the first outcome to a caller's Handler as one of
 * the MSG_ codes, and destroy clears every listener, unregisters the receiver and drops the shared
 * instance.
 */
package com.mibetro.midrive.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.ReflectUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <pre>
 * desc   : Wifi工具助手
 * </pre>
 */
public class AppWifiManager extends BroadcastReceiver {
    private static final String TAG = "AppWifiManager";
    /**
     * Default action names; the static block below replaces them with the platform's values when
     * reflection succeeds, and a blank value keeps that action out of the filter.
     */
    public static String configuredNetworksChangedAction = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";
    public static String linkConfigurationChangedAction = "android.net.wifi.LINK_CONFIGURATION_CHANGED";
    /**
     * Compared with a saved configuration's disable reason in onReceive; stays MAX_VALUE when the
     * reflective lookup throws.
     */
    public static Integer disabledAuthFailureReason = Integer.MAX_VALUE;

    /**
     * Codes sent as Message.what to the Handler given to requestNetwork: available, unavailable
     * (including a timeout), lost.
     */
    public static final int MSG_AVAILABLE = 100;
    public static final int MSG_UNAVAILABLE = 101;
    public static final int MSG_LOST = 102;

    static {
        // Each lookup has its own try, so one failing field leaves the others free to load.
        try {
            configuredNetworksChangedAction = (String) ReflectUtils.getField(WifiManager.class.getName(), null, "CONFIGURED_NETWORKS_CHANGED_ACTION");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            linkConfigurationChangedAction = (String) ReflectUtils.getField(WifiManager.class.getName(), null, "LINK_CONFIGURATION_CHANGED_ACTION");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            disabledAuthFailureReason = (int) ReflectUtils.getField(WifiConfiguration.class.getName(), null, "DISABLED_AUTH_FAILURE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily by getInstance and reset to null by destroy.
     */
    private static AppWifiManager sInstance;
    private Context appContext;
    private WifiManager wifiManager;
    /**
     * Raw SSID as the broadcast delivered it, possibly wrapped in quotes; null while disconnected.
     * getSsid strips the quotes.
     */
    private String ssid;
    /**
     * These four lists hold listeners strongly until they are removed or destroy runs; duplicates
     * are allowed, so a listener added twice is called twice.
     */
    private List<WifiStateListener> wifiStateListeners = new ArrayList<>();
    private List<ScanResultListener> scanResultListeners = new ArrayList<>();
    private List<NetworkListener> networkListeners = new ArrayList<>();
    private List<SsidListener> ssidListeners = new ArrayList<>();
    /**
     * Held weakly, so a listener with no other references can be collected; cleared references are
     * pruned on each notify, add and remove.
     */
    private final List<WeakReference<ConnectionListener>> connectionListeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 500 ms delay after a connect broadcast; removing it before each post collapses
     * a burst of broadcasts into one refresh.
     */
    private final Runnable checkStateRunnable = () -> refreshState();

    public interface WifiStateListener {
        void onWifiEnabled();
    }

    public interface ScanResultListener {
        void onScanResults(List<ScanResult> scanResults);
    }

    public interface NetworkListener {
        void onPasswordFailure();

        boolean matchesSsid(String ssid);

        void onConnected();
    }

    public interface SsidListener {
        void onSsidChanged(String ssid);
    }

    public interface ConnectionListener {
        void onConnectionStateChanged(boolean enabled, boolean connected, String ssid, String bssid);
    }

    /**
     * True from requestNetwork until unregisterNetworkCallback, so unregistering twice calls
     * ConnectivityManager only once.
     */
    private boolean networkCallbackRegistered;
    /**
     * One-shot target for the next callback outcome; set by requestNetwork and nulled after the
     * first message, so later callbacks send nothing.
     */
    private Handler handler;

    private ConnectivityManager connectivityManager;

    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            Message message = Message.obtain();
            message.what = MSG_AVAILABLE;
            // Only the first of available, unavailable or lost reaches the caller, because the
            // handler is cleared after sending.
            if (null != handler) {
                handler.sendMessage(message);
                handler = null;
            }
            AppLogger.debugTag(TAG, "  onAvailable " + network);
        }

        @Override
        public void onLosing(@NonNull Network network, int maxMsToLive) {
            // onLosing only defers to the superclass; no message is sent.
            super.onLosing(network, maxMsToLive);
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            Message message = Message.obtain();
            message.what = MSG_LOST;
            if (null != handler) {
                handler.sendMessage(message);
                handler = null;
            }
            // A lost network ends the request, so the callback is released here; onAvailable
            // leaves it registered.
            unregisterNetworkCallback();
            AppLogger.debugTag(TAG, "  wifi onLost " + network);
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();

            Message message = Message.obtain();
            message.what = MSG_UNAVAILABLE;
            if (null != handler) {
                handler.sendMessage(message);
                handler = null;
            }
            // With the timeout passed to requestNetwork, this fires when no network matched in
            // time, and the request is then released.
            unregisterNetworkCallback();
            AppLogger.debugTag(TAG, "  onUnavailable ");
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void requestNetwork(NetworkRequest request, Handler handler, int timeoutMs) {
        this.handler = handler;
        networkCallbackRegistered = true;
        connectivityManager.requestNetwork(request, networkCallback, timeoutMs);
    }

    /**
     * Builds the instance on the first call; later calls ignore their context and return the same
     * object until destroy.
     */
    public static AppWifiManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppWifiManager(context);
        }
        return sInstance;
    }

    private AppWifiManager(Context context) {
        // The application context is kept so the receiver registration is not tied to the context
        // passed in.
        appContext = context.getApplicationContext();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Optional actions join the filter only when a non-empty name is known.
        if (!TextUtils.isEmpty(configuredNetworksChangedAction)) {
            filter.addAction(configuredNetworksChangedAction);
        }
        if (!TextUtils.isEmpty(linkConfigurationChangedAction)) {
            filter.addAction(linkConfigurationChangedAction);
        }
        appContext.registerReceiver(this, filter);
        // Seeds ssid from the current connection; no SSID listeners exist yet, so this only sets
        // state.
        updateSsid(NetworkUtils.getConnectionInfo(context));
    }

    private void refreshState() {
        updateConnectionState(true);
    }

    /**
     * With discoverSsid false the report is always disconnected with null SSID and BSSID; with
     * true, the connected Wi-Fi is queried and an empty SSID or BSSID is reported as null.
     */
    private void updateConnectionState(boolean discoverSsid) {
        boolean wifiEnabled = wifiManager != null && wifiManager.isWifiEnabled();
        if (discoverSsid && NetworkUtils.hasConnectedWifi(appContext)) {
            WifiInfo wifiInfo = NetworkUtils.getConnectionInfo(appContext);
            String currentSsid = normalizeSsid(wifiInfo == null ? null : wifiInfo.getSSID());
            String currentBssid = wifiInfo == null ? null : wifiInfo.getBSSID();
            if (TextUtils.isEmpty(currentBssid)) {
                currentBssid = null;
            }
            notifyConnectionListeners(wifiEnabled, true, TextUtils.isEmpty(currentSsid) ? null : currentSsid, currentBssid);
        } else {
            notifyConnectionListeners(wifiEnabled, false, null, null);
        }
    }

    /**
     * Example: "\"Home\"" becomes "Home"; "\"\"" strips to empty and gives null; "<unknown ssid>"
     * in any letter case gives null.
     */
    private String normalizeSsid(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return TextUtils.isEmpty(ssid) || "<unknown ssid>".equalsIgnoreCase(ssid)
                ? null
                : ssid;
    }

    private void notifyConnectionListeners(boolean wifiEnabled, boolean connected, String ssid, String bssid) {
        // Walks a copy so dead references can be removed from the live list mid-loop, and a
        // listener that adds or removes during its callback does not disturb the walk.
        for (Iterator<WeakReference<ConnectionListener>> iterator = new ArrayList<>(connectionListeners).iterator(); iterator.hasNext(); ) {
            WeakReference<ConnectionListener> listenerReference = iterator.next();
            ConnectionListener listener = listenerReference == null ? null : listenerReference.get();
            if (listener == null) {
                connectionListeners.remove(listenerReference);
                continue;
            }
            // A throwing listener is logged and skipped so later listeners are still told.
            try {
                listener.onConnectionStateChanged(wifiEnabled, connected, ssid, bssid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null info or an empty SSID counts as disconnected; every SSID listener then gets the
     * unquoted value from getSsid, even when it has not changed.
     */
    private void updateSsid(WifiInfo wifiInfo) {
        if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
            ssid = null;
            AppLogger.debugTag(TAG, "Wifi disconnected!");
        } else {
            ssid = wifiInfo.getSSID();
            AppLogger.debugTag(TAG, "Wifi connected " + ssid);
        }
        List<SsidListener> tempList = new ArrayList<>();
        tempList.addAll(ssidListeners);
        for (SsidListener l : tempList) {
            l.onSsidChanged(getSsid());
        }
    }

    public boolean unregisterNetworkCallback() {
        if (networkCallbackRegistered) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallbackRegistered = false;
            return true;
        }
        return false;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Example: a stored "\"Cafe\"" returns "Cafe"; an unquoted value is returned as is; empty or
     * null gives null.
     */
    public String getSsid() {
        if (!TextUtils.isEmpty(ssid)) {
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                return ssid.substring(1, ssid.length() - 1);
            } else {
                return ssid;
            }
        }
        return null;
    }

    public void addWifiStateListener(WifiStateListener listener) {
        wifiStateListeners.add(listener);
    }

    public void addScanResultListener(ScanResultListener listener) {
        scanResultListeners.add(listener);
    }

    public void addNetworkListener(NetworkListener listener) {
        networkListeners.add(listener);
    }

    /**
     * A new SSID listener is told the current value at once instead of waiting for the next
     * broadcast.
     */
    public void addSsidListener(SsidListener listener) {
        ssidListeners.add(listener);
        listener.onSsidChanged(getSsid());
    }

    /**
     * Null is ignored; a listener already present by identity is not added again, and cleared
     * references met on the way are dropped.
     */
    public void addConnectionListener(ConnectionListener listener) {
        if (listener == null) return;
        for (Iterator<WeakReference<ConnectionListener>> iterator = connectionListeners.iterator(); iterator.hasNext(); ) {
            WeakReference<ConnectionListener> listenerReference = iterator.next();
            ConnectionListener currentListener = listenerReference == null ? null : listenerReference.get();
            if (currentListener == null) {
                iterator.remove();
                continue;
            }
            if (currentListener == listener) {
                return;
            }
        }
        connectionListeners.add(new WeakReference<>(listener));
    }

    public void removeWifiStateListener(WifiStateListener listener) {
        wifiStateListeners.remove(listener);
    }

    public void removeScanResultListener(ScanResultListener listener) {
        scanResultListeners.remove(listener);
    }

    public void removeNetworkListener(NetworkListener listener) {
        networkListeners.remove(listener);
    }

    public void removeSsidListener(SsidListener listener) {
        ssidListeners.remove(listener);
    }

    /**
     * Removes only the first entry whose listener equals the argument; dead entries scanned before
     * it are dropped too.
     */
    public void removeConnectionListener(ConnectionListener listener) {
        if (listener == null) return;
        for (Iterator<WeakReference<ConnectionListener>> iterator = connectionListeners.iterator(); iterator.hasNext(); ) {
            WeakReference<ConnectionListener> listenerReference = iterator.next();
            ConnectionListener currentListener = listenerReference == null ? null : listenerReference.get();
            if (currentListener == null) {
                iterator.remove();
                continue;
            }
            if (currentListener.equals(listener)) {
                iterator.remove();
                return;
            }
        }
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //连接状态改变
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A connection change carries NetworkInfo, the BSSID and WifiInfo as extras.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            String bssid = intent.getStringExtra(WifiManager.EXTRA_BSSID);
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
            AppLogger.debugTag(TAG, networkInfo.getState() + " " + networkInfo.getDetailedState() + " " + networkInfo.getReason() + " " + (wifiInfo != null ? wifiInfo.getSSID() : ""));
            // Only Wi-Fi network info is handled; other network types are ignored.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (networkInfo.isConnected()) {
                    // matchesSsid below receives the raw stored SSID, including quotes when
                    // present.
                    updateSsid(wifiInfo);
                    mainHandler.removeCallbacks(checkStateRunnable);
                    // Connection details for connection listeners are read after the 500 ms delay
                    // rather than now.
                    mainHandler.postDelayed(checkStateRunnable, 500);
                    List<NetworkListener> tempNetworkList = new ArrayList<>();
                    tempNetworkList.addAll(networkListeners);
                    for (NetworkListener networkListener : tempNetworkList) {
                        if (networkListener.matchesSsid(ssid)) {
                            networkListener.onConnected();
                        }
                    }
                } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    // On disconnect the pending refresh is cancelled and listeners are told
                    // disconnected at once, without querying the system.
                    updateSsid(null);
                    mainHandler.removeCallbacks(checkStateRunnable);
                    updateConnectionState(false);
                }
            }
        } else if ((!TextUtils.isEmpty(configuredNetworksChangedAction) && configuredNetworksChangedAction.equals(intent.getAction()))
                || (!TextUtils.isEmpty(linkConfigurationChangedAction) && linkConfigurationChangedAction.equals(intent.getAction()))) {
            // On a configuration change, each network listener is checked against the saved
            // configurations.
            List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
            List<NetworkListener> tempNetworkList = new ArrayList<>();
            tempNetworkList.addAll(networkListeners);
            for (NetworkListener networkListener : tempNetworkList) {
                if (wifiConfigurations != null) {
                    for (WifiConfiguration configuration : wifiConfigurations) {
                        // Only the first configuration that matches a listener is inspected; the
                        // break ends that listener's search whether or not the reason matched.
                        if (networkListener.matchesSsid(configuration.SSID)) {
                            try {
                                // disableReason is read by reflection; a failed read is logged and
                                // that listener's search ends.
                                int reason = (int) ReflectUtils.getField(WifiConfiguration.class.getName(), configuration, "disableReason");
                                if (disabledAuthFailureReason != null && reason == disabledAuthFailureReason) {
                                    AppLogger.debugTag(TAG, configuration.SSID + " password_failure");
                                    networkListener.onPasswordFailure();
                                    // Returning ends all handling of this broadcast, so listeners
                                    // after the first password failure are not checked.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        }
                    }
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra reads as WIFI_STATE_UNKNOWN, which matches neither branch.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_DISABLED) {
                mainHandler.removeCallbacks(checkStateRunnable);
                // Wi-Fi off: the pending refresh is cancelled and listeners are told disabled and
                // disconnected.
                notifyConnectionListeners(false, false, null, null);
            } else if (state == WifiManager.WIFI_STATE_ENABLED) {
                // When Wi-Fi is already connected, nothing is sent to connection listeners here.
                if (!NetworkUtils.hasConnectedWifi(appContext)) {
                    mainHandler.removeCallbacks(checkStateRunnable);
                    notifyConnectionListeners(true, false, null, null);
                }
                List<WifiStateListener> tempWifiList = new ArrayList<>();
                tempWifiList.addAll(wifiStateListeners);
                for (WifiStateListener wifiStateListener : tempWifiList) {
                    wifiStateListener.onWifiEnabled();
                }
            }
        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            List<ScanResultListener> tempScanList = new ArrayList<>();
            tempScanList.addAll(scanResultListeners);
            for (ScanResultListener listener : tempScanList) {
                // getScanResults is called again for each listener; null entries are skipped.
                if (listener != null) listener.onScanResults(wifiManager.getScanResults());
            }
        }
    }

    /**
     * Clears all listeners and the pending refresh, unregisters the receiver and resets the shared
     * instance, so the next getInstance builds and registers a new one.
     */
    public void destroy() {
        wifiStateListeners.clear();
        scanResultListeners.clear();
        networkListeners.clear();
        ssidListeners.clear();
        connectionListeners.clear();
        mainHandler.removeCallbacks(checkStateRunnable);
        wifiManager = null;
        appContext.unregisterReceiver(this);
        sInstance = null;
    }
}
