/*
 * Keeps one process-wide table of per-address BLE managers and routes connect, bond, notification,
 * read and write calls to the manager stored for that address. init must run once with a context
 * before get is called; it keeps the application context and registers a receiver for adapter
 * power changes. The connect methods create and cache a manager, while the other per-device calls
 * only look up an existing one, and most of them report failure code -1 through the response when
 * none exists. Each new search stops the previous one, hands scan results to a single-thread
 * executor for recognition, and posts found devices and timeouts back to the main thread. One
 * shared device-state callback receives connect and bond events from the managers and passes them
 * to the listeners registered for that address.
 */
package com.xiaomi.miot.core.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.common.util.ByteUtil;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.Cancelable;
import com.xiaomi.miot.core.bluetooth.ble.ServiceVersion;
import com.xiaomi.miot.core.bluetooth.ble.callback.ConnectCallback;
import com.xiaomi.miot.core.bluetooth.ble.callback.RegisterCallback;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;
import com.xiaomi.miot.core.bluetooth.ble.connect.Connector;
import com.xiaomi.miot.core.bluetooth.ble.connect.LoginConnector;
import com.xiaomi.miot.core.bluetooth.ble.manager.BaseBleManager;
import com.xiaomi.miot.core.bluetooth.ble.manager.BleDeviceStateCallback;
import com.xiaomi.miot.core.bluetooth.ble.manager.MiBleManager;
import com.xiaomi.miot.core.bluetooth.ble.manager.SimpleBleManager;
import com.xiaomi.miot.core.bluetooth.ble.recognize.BeaconRecognizer;
import com.xiaomi.miot.core.bluetooth.ble.recognize.MacRecognizer;
import com.xiaomi.miot.core.bluetooth.ble.recognize.NameRecognizer;
import com.xiaomi.miot.core.bluetooth.ble.recognize.Recognizer;
import com.xiaomi.miot.core.bluetooth.ble.register.Registry;
import com.xiaomi.miot.core.bluetooth.ble.register.SecurityRegistry;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Manager of bluetooth utilities, which centrally manages all connections and apis.
 */
public class BluetoothManager {
    /**
     * Created only by init and returned by get; it holds the application context rather than an
     * activity, which is the case the suppressed static-leak warning is about.
     */
    @SuppressLint("StaticFieldLeak")
    private static BluetoothManager sInstance;
    /** Single-thread executor that runs tasks in queue order. */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler;
    /**
     * Application context, passed to every manager this class builds.
     */
    private final Context mContext;

    /**
     * Keyed by the exact MAC string the caller passes, so the same address written with different
     * letter case gets a separate manager.
     */
    private Map<String, BaseBleManager> mBleManagers = new HashMap<>();
    /**
     * Non-null while a scan is running; stopSearch uses it both to stop the scanner and as the
     * flag that a scan is active.
     */
    private ScanCallback mScanCallback;
    /**
     * Pending timeout task, kept so stopSearch can cancel it with removeCallbacks before it fires.
     */
    private Runnable mScanTimeoutRunnable;
    /**
     * Listeners for adapter power changes, shared across all devices; duplicates are rejected on
     * add.
     */
    private List<BluetoothStateListener> mStateListeners = new ArrayList<>();
    /**
     * Per-address bond listener lists, created on the first add and left in the map, possibly
     * empty, after removals.
     */
    private Map<String, List<BluetoothBondStateListener>> mBondStateListeners = new HashMap<>();
    /**
     * Per-address connect listener lists, with the same lazy creation and removal rules as the
     * bond listeners.
     */
    private Map<String, List<BluetoothConnectStateListener>> mConnectStateListeners = new HashMap<>();

    /**
     * Private so that init is the only way to build an instance.
     */
    private BluetoothManager(Context context) {
        mContext = context;
        // Main-thread handler for delivering search results and scan timeouts.
        mHandler = new Handler(Looper.getMainLooper());
        // Register bluetooth state change monitor. Use application level context.
        context.registerReceiver(mBluetoothStateReceiver,
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * Get BluetoothManager.
     *
     * @return BluetoothManager.
     */
    public static synchronized BluetoothManager get() {
        // Throws instead of creating the instance lazily, because construction needs a Context
        // that only init receives.
        if (sInstance == null) {
            throw new IllegalStateException("bridge has not initialized");
        } else {
            return sInstance;
        }
    }

    /**
     * Initialize bluetooth manager, set application level context and overriding log output style.
     *
     * @param context Application level context, which can obtain the bluetooth service through
     *                {@link android.content.Context#getSystemService(String) Context.getSystemService(String)}
     * @param logger  Customize log output by overriding {@link BleLog.Logger BleLog.Logger},
     *                which is optional.
     */
    public static synchronized void init(@NonNull Context context, BleLog.Logger logger) {
        // A second init throws, so the constructor never runs twice and never registers a second
        // power-state receiver.
        if (sInstance == null) {
            // Wrapping the context in getApplicationContext lets the singleton outlive whatever
            // activity or service passed it in.
            sInstance = new BluetoothManager(context.getApplicationContext());
            BleLog.setLogger(logger);
        } else {
            throw new IllegalStateException("bridge singleton instance already exists");
        }
    }

    /**
     * Monitor the bluetooth power state.
     */
    private final BroadcastReceiver mBluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to STATE_OFF, so a broadcast without the extra reaches listeners as an
            // "off" event.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.STATE_OFF);
            // TURNING_ON and TURNING_OFF are dropped, so listeners only ever see the settled
            // states STATE_ON and STATE_OFF.
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
                if (!mStateListeners.isEmpty()) {
                    // Iterates over a copy so that a listener can add or remove itself inside
                    // onStateChanged without a ConcurrentModificationException.
                    List<BluetoothStateListener> stateListeners =
                            new ArrayList<>(mStateListeners);

                    for (BluetoothStateListener elem : stateListeners) {
                        elem.onStateChanged(state);
                    }
                }
            }
        }
    };

    /**
     * Handed to every manager this class creates; each event carries the device MAC, which selects
     * the listener list to notify.
     */
    private final BleDeviceStateCallback mDeviceStateCallback = new BleDeviceStateCallback() {

        @Override
        public void onDeviceConnected(String mac) {
            onConnectStateChanged(mac, BluetoothProfile.STATE_CONNECTED);
        }

        @Override
        public void onDeviceDisconnected(String mac) {
            onConnectStateChanged(mac, BluetoothProfile.STATE_DISCONNECTED);
        }

        @Override
        public void onBonded(String mac) {
            // A successful bond is reported as BOND_BONDED and a failure as BOND_NONE, so
            // listeners never receive BOND_BONDING through this path.
            onBondStateChanged(mac, BluetoothDevice.BOND_BONDED);
        }

        @Override
        public void onBondingFailed(String mac) {
            onBondStateChanged(mac, BluetoothDevice.BOND_NONE);
        }

        private void onConnectStateChanged(String address, int connectStatus) {
            // Addresses with no registered list are skipped without any call.
            List<BluetoothConnectStateListener> stateListeners =
                    mConnectStateListeners.get(address);

            if (stateListeners != null) {
                // Works on a copy so that listeners can unregister themselves while being
                // notified.
                List<BluetoothConnectStateListener> list = new ArrayList<>(stateListeners);
                for (final BluetoothConnectStateListener listener : list) {
                    listener.onConnectStateChanged(address, connectStatus);
                }
            }
        }

        private void onBondStateChanged(String address, int bondState) {
            List<BluetoothBondStateListener> stateListeners =
                    mBondStateListeners.get(address);

            if (stateListeners != null) {
                List<BluetoothBondStateListener> list = new ArrayList<>(stateListeners);
                for (final BluetoothBondStateListener listener : list) {
                    listener.onBondStateChanged(address, bondState);
                }
            }
        }
    };

    /**
     * Returns the cached manager for mac when there is one, and then ignores serviceData,
     * notifyServiceData and mtu, which only shape the first manager built. For example, connecting
     * with mtu 185 after an earlier connect on the same address with mtu 0 reuses the manager
     * built with 0.
     */
    private BaseBleManager genBleManager(String mac,
                                         @Nullable List<Pair<UUID, UUID>> serviceData,
                                         @Nullable Pair<UUID, UUID> notifyServiceData,
                                         int mtu) {
        BaseBleManager bleManager = mBleManagers.get(mac);
        if (bleManager == null) {
            // StandInBleManager.forAddress is asked first; a non-null result takes precedence, and
            // only a null result leads to building a SimpleBleManager.
            bleManager = standin.StandInBleManager.forAddress(mContext, mDeviceStateCallback, mac);
            if (bleManager == null) {
                bleManager = new SimpleBleManager(mContext, mDeviceStateCallback,
                        serviceData, notifyServiceData, mtu);
            }
            // Cached so that later read, write, bond and notification calls on the same address
            // can find this manager.
            mBleManagers.put(mac, bleManager);
        }
        return bleManager;
    }

    /**
     * Moves recognition off the scanner callback onto the single-thread executor, so results are
     * recognised one at a time in arrival order.
     */
    private void recognizeSearchResult(@NonNull final List<Recognizer> recognizerList,
                                       @NonNull final ScanResult scanResult,
                                       @NonNull final SearchCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Recognizers are tried in list order and the first non-null device wins, so a
                // later recognizer never sees a result an earlier one matched.
                for (Recognizer recognizer : recognizerList) {
                    final BleDevice device = recognizer.recognize(scanResult);

                    if (device != null) {
                        // Return device via the main thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFound(device);
                            }
                        });
                        // Stops after the first match, so one scan result produces at most one
                        // onFound. Nothing is de-duplicated here, so a device that keeps
                        // advertising can be reported once per scan result.
                        break;
                    }
                }
            }
        });
    }

    private void searchBleByRecognizers(@NonNull final List<Recognizer> recognizerList,
                                        @NonNull final SearchCallback callback,
                                        int timeout) {
        // Stopping first keeps at most one scan and one timeout active. It also cancels the
        // earlier search's timeout, so that search's callback never receives onStop.
        stopSearch();

        // When the adapter is off, the caller gets onFailed(-1) synchronously on its own thread,
        // and no scan or timeout is set up.
        if (!BluetoothUtil.isBluetoothEnabled()) {
            callback.onFailed(-1);
            return;
        }

        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(final int callbackType, @NonNull final ScanResult result) {
                recognizeSearchResult(recognizerList, result, callback);
            }

            @Override
            public void onScanFailed(int errorCode) {
                // Reports the scanner's error code and then clears the scan state. stopSearch
                // cancels the timeout, so onStop does not follow a failure.
                callback.onFailed(errorCode);
                stopSearch();
            }
        };

        mScanTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // Clears the field before stopSearch runs, so stopSearch does not try to remove
                // the runnable that is currently executing.
                mScanTimeoutRunnable = null;
                // onStop is delivered before the scanner is actually stopped.
                callback.onStop();
                stopSearch();
            }
        };

        // Passing null filters delivers every advertisement and leaves all matching to the
        // recognizers. setLegacy(false) also admits extended advertisements, and low-latency mode
        // gives the fastest discovery at the highest power cost.
        BluetoothLeScannerCompat.getScanner().startScan(null,
                new ScanSettings.Builder().setLegacy(false)
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build(), mScanCallback);
        // Receives the same callback object as the scanner, so anything it reports goes through
        // the same recognition path.
        standin.StandInBleManager.advertise(mScanCallback);
        // The timeout is in milliseconds on the main looper; a value of 0 makes the timeout run on
        // the next main-loop pass, ending the search almost at once.
        mHandler.postDelayed(mScanTimeoutRunnable, timeout);
    }

    /**
     * Creates the address's list on first use; adding the same listener again, compared with
     * equals, is ignored.
     */
    public void addBluetoothBondListener(String mac, @NonNull BluetoothBondStateListener listener) {
        List<BluetoothBondStateListener> listeners = mBondStateListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mBondStateListeners.put(mac, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addBluetoothStateListener(@NonNull BluetoothStateListener listener) {
        // Prevent duplicate.
        if (!mStateListeners.contains(listener)) {
            mStateListeners.add(listener);
        }
    }

    /**
     * Same lazy list creation and duplicate check as the bond listeners, but stored in the
     * connect-state map.
     */
    public void addConnectStatusListener(String mac, @NonNull BluetoothConnectStateListener listener) {
        List<BluetoothConnectStateListener> listeners = mConnectStateListeners.get(mac);
        if (listeners == null) {
            listeners = new ArrayList<>();
            mConnectStateListeners.put(mac, listeners);
        }

        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Returns true when a manager exists for mac, not when the manager accepted the registration.
     * When no manager exists it returns false, and unlike the response-taking calls it never calls
     * the response.
     */
    public boolean addNotificationResponse(String mac, UUID serviceUuid,
                                           UUID characteristicUuid,
                                           @NonNull BleResponse<byte[]> response) {
        BaseBleManager bleManager = getBleManager(mac);
        if (bleManager != null) {
            bleManager.addNotificationResponse(serviceUuid, characteristicUuid, response);
            return true;
        }
        return false;
    }

    /**
     * Creates or reuses the manager. When the manager is first built here, it has no notify
     * service and mtu 0.
     */
    public void connectBle(String mac,
                           boolean isOnlyForce,
                           @Nullable List<Pair<UUID, UUID>> serviceData,
                           @NonNull BleResponse<BluetoothGatt> response) {
        BaseBleManager bleManager = genBleManager(
                mac,
                serviceData,
                null,
                0
        );

        if (bleManager != null) {
            bleManager.connect(mac, isOnlyForce, response);
        }
    }

    /**
     * Builds a MiBleManager only when no manager is cached for mac; any manager already stored, of
     * whatever type, is used as is.
     */
    public void connectMiBle(String mac, @NonNull BleResponse<BluetoothGatt> response) {
        BaseBleManager bleManager = mBleManagers.get(mac);
        if (bleManager == null) {
            bleManager = new MiBleManager(mContext, mDeviceStateCallback);
            mBleManagers.put(mac, bleManager);
        }
        // Always connects with isOnlyForce set to false.
        bleManager.connect(mac, false, response);
    }

    /**
     * Like the other response-taking device calls below, this needs a prior connect call to have
     * created the manager; otherwise the response gets onFailed(-1) and nothing else happens.
     */
    public void createBond(String mac, @NonNull BleResponse<Void> response) {
        BaseBleManager bleManager = getBleManager(mac, response);
        if (bleManager != null) {
            bleManager.createBond(response);
        }
    }

    public void disableNotification(String mac,
                                    UUID serviceUuid,
                                    UUID characteristicUuid,
                                    @NonNull BleResponse<Void> response) {
        BaseBleManager bleManager = getBleManager(mac, response);
        if (bleManager != null) {
            bleManager.disableNotifications(serviceUuid, characteristicUuid, response);
        }
    }

    public void disconnect(String mac, @NonNull BleResponse<Void> response) {
        BaseBleManager bleManager = getBleManager(mac, response);
        if (bleManager != null) {
            bleManager.disconnect(response);
        }
    }

    public void enableNotification(String mac,
                                   UUID serviceUuid,
                                   UUID characteristicUuid,
                                   @NonNull BleResponse<Void> response) {
        BaseBleManager bleManager = getBleManager(mac, response);
        if (bleManager != null) {
            bleManager.enableNotifications(serviceUuid, characteristicUuid, response);
        }
    }

    /**
     * Get the bleManager of this MAC address and get null if does not exist.
     *
     * @param mac The MAC address of the peripherals.
     * @return BaseBleManager or null.
     */
    public BaseBleManager getBleManager(String mac) {
        return mBleManagers.get(mac);
    }

    /**
     * Get the MTU of this device connection.
     *
     * @param mac The device MAC.
     * @return 23 if there is no manager for the device. Otherwise, return the mtu
     * requested by the device.
     */
    public int getMtu(String mac) {
        // 23 is the Bluetooth LE default ATT MTU. It is returned when no manager has been created
        // for mac; otherwise the value comes from the manager.
        BaseBleManager bleManager = mBleManagers.get(mac);
        if (bleManager != null) {
            return bleManager.getRequestedMtu();
        }
        return 23;
    }

    /**
     * Get the service version of the device.
     *
     * @param mac The device MAC.
     * @return The service version if the device is managed by a SimpleBleManager, otherwise null.
     */
    public ServiceVersion getServiceVersion(String mac) {
        BaseBleManager bleManager = mBleManagers.get(mac);
        // The instanceof check also rejects null, so addresses without a manager, and addresses
        // whose manager is not a SimpleBleManager, both yield null.
        if (bleManager instanceof SimpleBleManager) {
            return ((SimpleBleManager) bleManager).getServiceVersion();
        }
        return null;
    }

    public Cancelable loginConnect(int numberOfRetries,
                                   String mac,
                                   String token,
                                   ConnectCallback callback) {
        // The token string goes through ByteUtil.stringToBytes before reaching the connector. The
        // connector starts at once, and the returned handle is the same object, so the caller can
        // cancel it.
        Connector connector = new LoginConnector(numberOfRetries,
                mac, ByteUtil.stringToBytes(token));
        connector.connect(callback);
        return connector;
    }

    public void read(String mac,
                     UUID serviceUuid,
                     UUID characteristicUuid,
                     @NonNull BleResponse<byte[]> response) {
        BaseBleManager bleManager = getBleManager(mac, response);
        if (bleManager != null) {
            bleManager.readCharacteristic(serviceUuid, characteristicUuid, response);
        }
    }

    /**
     * Register the notification interface address of the service.
     *
     * @param mac           Device MAC address.
     * @param serviceUuid   Service address.
     * @param interfaceUuid Notify interface address of the service.
     * @return true for register success, false for failure.
     */
    public boolean registerNotificationCallback(String mac, UUID serviceUuid, UUID interfaceUuid) {
        // Unlike addNotificationResponse, this passes on the manager's own boolean result. It
        // returns false only when the manager reports failure or no manager exists.
        BaseBleManager bleManager = getBleManager(mac);
        if (bleManager != null) {
            return bleManager.registerNotificationCallback(serviceUuid, interfaceUuid);
        }
        return false;
    }

    /**
     * A missing list or a listener that was never added leaves everything unchanged; an emptied
     * list stays in the map.
     */
    public void removeBluetoothBondListener(String mac, @NonNull BluetoothBondStateListener listener) {
        List<BluetoothBondStateListener> listeners = mBondStateListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Remove a listener of the bluetooth state.
     *
     * @param listener The listener to remove.
     */
    public void removeBluetoothStateListener(@NonNull BluetoothStateListener listener) {
        mStateListeners.remove(listener);
    }

    public void removeBond(String mac, @NonNull BleResponse<Void> response) {
        BaseBleManager bleManager = getBleManager(mac, response);
        if (bleManager != null) {
            bleManager.removeBond(response);
        }
    }

    /**
     * Same behaviour as removeBluetoothBondListener, applied to the connect-state map.
     */
    public void removeConnectStatusListener(String mac, @NonNull BluetoothConnectStateListener listener) {
        List<BluetoothConnectStateListener> listeners = mConnectStateListeners.get(mac);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * As with addNotificationResponse, true only means a manager exists for mac.
     */
    public boolean removeNotificationResponse(String mac, UUID serviceUuid,
                                              UUID characteristicUuid,
                                              @NonNull BleResponse<byte[]> response) {
        BaseBleManager bleManager = getBleManager(mac);
        if (bleManager != null) {
            bleManager.removeNotificationResponse(serviceUuid, characteristicUuid, response);
            return true;
        }
        return false;
    }

    /**
     * Search for the bluetooth device with the given MAC address.
     *
     * @param mac      The MAC address of the device.
     * @param callback Callback by searching for results.
     * @param timeout  The overtime time [ms] of search.
     */
    public void searchBleByMac(@NonNull String mac,
                               @NonNull SearchCallback callback,
                               int timeout) {
        searchBleByRecognizer(new MacRecognizer(mac), callback, timeout);
    }

    /**
     * Search for the bluetooth MiBeacon devices.
     *
     * @param idList   Filter by factory and product id.
     * @param callback Callback by searching for results.
     * @param timeout  The overtime time [ms] of search.
     */
    public void searchBleByMiBeacon(@Nullable List<Pair<Integer, Integer>> idList,
                                    @NonNull SearchCallback callback,
                                    int timeout) {
        searchBleByRecognizer(new BeaconRecognizer(idList), callback, timeout);
    }

    /**
     * Search for the bluetooth devices by name prefix.
     *
     * @param prefixList Name prefixes to filter devices by.
     * @param callback   Callback by searching for results.
     * @param timeout    The overtime time [ms] of search.
     */
    public void searchBleByNamePrefix(@NonNull List<String> prefixList,
                                      @NonNull SearchCallback callback,
                                      int timeout) {
        searchBleByRecognizer(new NameRecognizer(prefixList), callback, timeout);
    }

    /**
     * Search for the bluetooth named and MiBeacon devices.
     *
     * @param prefixList Name prefixes to filter devices by.
     * @param idList     Filter by factory and product id.
     * @param callback   Callback by searching for results.
     * @param timeout    The overtime time [ms] of search.
     */
    public void searchBleByNamePrefixOrMiBeacon(@NonNull List<String> prefixList,
                                                @Nullable List<Pair<Integer, Integer>> idList,
                                                @NonNull SearchCallback callback,
                                                int timeout) {
        // Name matching is listed before beacon matching, so a result that satisfies both is
        // reported through the NameRecognizer.
        List<Recognizer> recognizerList = new ArrayList<>(2);
        recognizerList.add(new NameRecognizer(prefixList));
        recognizerList.add(new BeaconRecognizer(idList));

        searchBleByRecognizers(recognizerList, callback, timeout);
    }

    /**
     * Search device according to single Recognizer.
     *
     * @param recognizer The Recognizer instance.
     * @param callback   Callback by searching for results.
     * @param timeout    The overtime time [ms] of search.
     */
    public void searchBleByRecognizer(@NonNull Recognizer recognizer,
                                      @NonNull SearchCallback callback,
                                      int timeout) {
        // The single recognizer is wrapped in an immutable one-element list, which is fine because
        // the list is only iterated.
        searchBleByRecognizers(Collections.singletonList(recognizer), callback, timeout);
    }

    /**
     * Start a security registration and return a 'Cancelable' handle for it.
     */
    public Cancelable securityRegister(int numberOfRetries,
                                       String mac,
                                       String token,
                                       RegisterCallback callback) {
        // The token is passed as the raw string here, unlike loginConnect, which converts it to
        // bytes first. Registration starts immediately, and the registry itself is the cancel
        // handle.
        Registry registry = new SecurityRegistry(numberOfRetries, mac, token);
        registry.register(callback);
        return registry;
    }

    /**
     * Stop the current search, if any.
     */
    public void stopSearch() {
        // Does nothing when no scan is active, so it can be called repeatedly and from every
        // search exit path.
        if (mScanCallback != null) {
            // With the adapter off, stopScan is skipped, but the callback is still cleared so the
            // next search starts cleanly.
            if (BluetoothUtil.isBluetoothEnabled()) {
                BluetoothLeScannerCompat.getScanner().stopScan(mScanCallback);
            }
            mScanCallback = null;
        }
        if (mScanTimeoutRunnable != null) {
            mHandler.removeCallbacks(mScanTimeoutRunnable);
            mScanTimeoutRunnable = null;
        }
    }

    public void write(String mac,
                      UUID serviceUuid,
                      UUID characteristicUuid,
                      byte[] data,
                      @NonNull BleResponse<Void> response) {
        BaseBleManager bleManager = getBleManager(mac, response);
        if (bleManager != null) {
            bleManager.writeCharacteristic(serviceUuid, characteristicUuid, data, response);
        }
    }

    /**
     * Raw BleResponse parameter, so one lookup serves responses of every result type. A missing
     * manager is reported as onFailed(-1), and the caller then skips the operation.
     */
    private BaseBleManager getBleManager(String mac, @NonNull BleResponse response) {
        BaseBleManager bleManager = mBleManagers.get(mac);
        if (bleManager != null) {
            return bleManager;
        } else {
            response.onFailed(-1);
            return null;
        }
    }

    /**
     * Search for bluetooth MiBeacon devices.
     *
     * @param idList     Filter by factory and product id.
     * @param isOnlyShow Flag passed to the beacon recognizer.
     * @param callback   Callback by searching for results.
     * @param timeout    The overtime time [ms] of search.
     */
    public void searchBleByMiBeacon(@Nullable List<Pair<Integer, Integer>> idList,
                                    boolean isOnlyShow, @NonNull SearchCallback callback,
                                    int timeout) {
        // isOnlyShow is handed straight to BeaconRecognizer; its effect is decided there.
        searchBleByRecognizer(new BeaconRecognizer(idList, isOnlyShow), callback, timeout);
    }

    /**
     * Passes retryCount, interval and timeoutMillis to the manager's longer connect overload; the
     * manager is built, if needed, with no notify service and mtu 0.
     */
    public void connectBle(String mac,
                           boolean isOnlyForce,
                           int retryCount,
                           int interval,
                           long timeoutMillis,
                           @Nullable List<Pair<UUID, UUID>> serviceData,
                           @NonNull BleResponse<BluetoothGatt> response) {

        BaseBleManager bleManager = genBleManager(
                mac,
                serviceData,
                null,
                0
        );

        if (bleManager != null) {
            bleManager.connect(mac, isOnlyForce, retryCount, interval, timeoutMillis, response);
        }
    }

    /**
     * Same as the retrying overload above, except that mtu shapes the manager when it is first
     * created for this address.
     */
    public void connectBle(String mac,
                           boolean isOnlyForce,
                           int retryCount,
                           int interval,
                           long timeoutMillis,
                           @Nullable List<Pair<UUID, UUID>> serviceData,
                           @NonNull BleResponse<BluetoothGatt> response,
                           int mtu) {

        BaseBleManager bleManager = genBleManager(
                mac,
                serviceData,
                null,
                mtu
        );

        if (bleManager != null) {
            bleManager.connect(mac, isOnlyForce, retryCount, interval, timeoutMillis, response);
        }
    }

    /**
     * Adds notifyServiceData to the manager setup and uses the plain connect without retry
     * settings.
     */
    public void connectBle(String mac,
                           boolean isOnlyForce,
                           @Nullable List<Pair<UUID, UUID>> serviceData,
                           @Nullable Pair<UUID, UUID> notifyServiceData,
                           @NonNull BleResponse<BluetoothGatt> response) {
        BaseBleManager bleManager = genBleManager(
                mac,
                serviceData,
                notifyServiceData,
                0
        );

        if (bleManager != null) {
            bleManager.connect(mac, isOnlyForce, response);
        }
    }

    /**
     * Plain connect, where both notifyServiceData and mtu shape the manager, but only when it is
     * first created.
     */
    public void connectBle(String mac,
                           boolean isOnlyForce,
                           @Nullable List<Pair<UUID, UUID>> serviceData,
                           @Nullable Pair<UUID, UUID> notifyServiceData,
                           @NonNull BleResponse<BluetoothGatt> response,
                           int mtu) {
        BaseBleManager bleManager = genBleManager(
                mac,
                serviceData,
                notifyServiceData,
                mtu
        );

        if (bleManager != null) {
            bleManager.connect(mac, isOnlyForce, response);
        }
    }

    /**
     * Plain connect with a custom mtu and no notify service; a cached manager keeps its earlier
     * mtu.
     */
    public void connectBle(String mac,
                           boolean isOnlyForce,
                           @Nullable List<Pair<UUID, UUID>> serviceData,
                           @NonNull BleResponse<BluetoothGatt> response,
                           int mtu) {
        BaseBleManager bleManager = genBleManager(
                mac,
                serviceData,
                null,
                mtu
        );

        if (bleManager != null) {
            bleManager.connect(mac, isOnlyForce, response);
        }
    }

    /**
     * Retrying connect with notifyServiceData and mtu 0 at first creation.
     */
    public void connectBle(String mac,
                           boolean isOnlyForce,
                           int retryCount,
                           int interval,
                           long timeoutMillis,
                           @Nullable List<Pair<UUID, UUID>> serviceData,
                           @Nullable Pair<UUID, UUID> notifyServiceData,
                           @NonNull BleResponse<BluetoothGatt> response) {

        BaseBleManager bleManager = genBleManager(
                mac,
                serviceData,
                notifyServiceData,
                0
        );

        if (bleManager != null) {
            bleManager.connect(mac, isOnlyForce, retryCount, interval, timeoutMillis, response);
        }
    }

    /**
     * Accepts every option: retry settings go to connect, while serviceData, notifyServiceData and
     * mtu only affect a newly built manager.
     */
    public void connectBle(String mac,
                           boolean isOnlyForce,
                           int retryCount,
                           int interval,
                           long timeoutMillis,
                           @Nullable List<Pair<UUID, UUID>> serviceData,
                           @Nullable Pair<UUID, UUID> notifyServiceData,
                           @NonNull BleResponse<BluetoothGatt> response,
                           int mtu) {

        BaseBleManager bleManager = genBleManager(
                mac,
                serviceData,
                notifyServiceData,
                mtu
        );

        if (bleManager != null) {
            bleManager.connect(mac, isOnlyForce, retryCount, interval, timeoutMillis, response);
        }
    }

}
