/*
 * Keeps at most one device connection at a time and routes its events to listeners registered per
 * device id. connectDevice decides whether to keep, reopen, reuse or replace the single
 * DeviceSocketClient, fetching its access info through the config provider's Rx call with results
 * delivered on the main thread. The connecting flag stops fetchAddressAndConnect from starting a
 * second request while one is pending. Each client reports to the shared eventListener, which
 * looks up that device's state, raw and typed listener lists and calls them on a copy. Listeners
 * may be registered before a connection exists and receive events once a client stamped with their
 * device id reports.
 */
package com.meldenix.socket;

import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.NetworkUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class DeviceSocketManager {

    private static final String TAG = "g";
    private static DeviceSocketManager instance;
    /**
     * The only client held; getClient, connectDevice, disconnectDevice and the close handler all
     * match it by its access info's device id.
     */
    private DeviceSocketClient client;
    /**
     * True from the start of an access-info request until its success or error callback runs.
     */
    private boolean connecting;
    /**
     * Listener lists keyed by device id; a list is created on the first add and stays in the map,
     * possibly empty, after removals.
     */
    private Map<String, List<RawMessageListener>> rawListeners = new HashMap<>();
    private Map<String, List<TypedMessageListener>> typedListeners = new HashMap<>();
    private Map<String, List<DeviceStateListener>> stateListeners = new HashMap<>();
    private final IConfigProvide configProvider = RouterUtils.getService(IConfigProvide.class);
    /**
     * Shared by every client this manager builds; clients deliver onAuthenticated, onMessage and
     * onClose through their handler, but onOpen and onError on the socket thread.
     */
    private final SocketEventListener eventListener = new SocketEventListener() {
        @Override
        public void onOpen(String deviceId, String address) {
            AppLogger.debugTag(TAG, "onOpen deviceId : "+deviceId+" address "+address);
            List<DeviceStateListener> stateListenerList = stateListeners.get(deviceId);
            if (stateListenerList != null) {
                // Iterating a copy lets a listener add or remove listeners for this device during
                // dispatch without a ConcurrentModificationException.
                final List<DeviceStateListener> listenerListForDispatch = new ArrayList<>(stateListenerList);
                for (final DeviceStateListener deviceStateListener : listenerListForDispatch) {
                    deviceStateListener.onOpen(deviceId,address);
                }
            }
        }

        @Override
        public void onAuthenticated(String deviceId) {
            AppLogger.debugTag(TAG, "onAuth deviceId : "+deviceId);
            List<DeviceStateListener> stateListenerList = stateListeners.get(deviceId);
            if (stateListenerList != null) {
                final List<DeviceStateListener> listenerListForDispatch = new ArrayList<>(stateListenerList);
                for (final DeviceStateListener deviceStateListener : listenerListForDispatch) {
                    deviceStateListener.onAuthenticated(deviceId);
                }
            }
        }

        @Override
        public void onMessage(String deviceId, String address, String message) {

            // Raw listeners receive the decrypted text unchanged, before any typed listener runs.
            List<RawMessageListener> rawListenerList = rawListeners.get(deviceId);
            if (rawListenerList != null) {
                final List<RawMessageListener> listenerListForDispatch = new ArrayList<>(rawListenerList);
                for (final RawMessageListener rawMessageListener : listenerListForDispatch) {
                    rawMessageListener.onMessage(message);
                }
            }
            List<TypedMessageListener> typedListenerList = typedListeners.get(deviceId);
            if (typedListenerList != null) {
                final List<TypedMessageListener> listenerListForDispatch = new ArrayList<>(typedListenerList);
                for (final TypedMessageListener typedMessageListener : listenerListForDispatch) {
                    // The message is parsed again for each typed listener; a listener is skipped
                    // when the parsed response lacks a type, an obj or an inner object, and
                    // otherwise gets that inner object through its toString().
                    WsResponse wsResponse = new Gson().fromJson(message,  WsResponse.class);
                    if (wsResponse != null) {
                        if (wsResponse.getType() != null && wsResponse.getObj() != null) {
                            if (wsResponse.getObj().getObject() != null) {
                                typedMessageListener.onMessage(wsResponse.getType(),wsResponse.getObj().getObject().toString());
                            }
                        }
                    }

                }
            }
        }

        @Override
        public void onClose(String deviceId, String address, int code, String msg, boolean isRemote) {
            AppLogger.debugTag(TAG, "onClose deviceId : "+deviceId+" address "+address
                    +" code : "+code+"   msg : "+msg+"  isRemote : "+isRemote);
            List<DeviceStateListener> stateListenerList = stateListeners.get(deviceId);
            if (stateListenerList != null) {
                final List<DeviceStateListener> listenerListForDispatch = new ArrayList<>(stateListenerList);
                for (final DeviceStateListener deviceStateListener : listenerListForDispatch) {
                    deviceStateListener.onClose(deviceId,address,code,msg,isRemote);
                }
            }
            // client is cleared after the state listeners run, so a listener calling connectDevice
            // from onClose still sees the closing client. A newer client is kept.
            if (client != null && client.getAccessInfo() != null
                    && client.getAccessInfo().getDeviceId().equals(deviceId)
                    && !client.isConnectionOpen()) {
                client = null;
            }
        }

        @Override
        public void onError(String deviceId, String address, Exception ex) {
            // Errors are only logged; state listeners are not told.
            AppLogger.debugTag(TAG, "onErr deviceId : "+deviceId+"   address :  "+ex.toString());
        }
    };

    private DeviceSocketManager() {
    }

    /**
     * Creates the instance on first call; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static DeviceSocketManager getInstance() {
        if (instance == null) {
            synchronized (DeviceSocketManager.class) {
                if (instance == null) {
                    instance = new DeviceSocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adds a listener at most once per device, compared with equals; the same listener may be
     * registered under several device ids.
     */
    public void addTypedListener(String deviceId, TypedMessageListener typedMessageListener) {
        List<TypedMessageListener> listenerList = typedListeners.get(deviceId);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            typedListeners.put(deviceId, listenerList);
        }
        if (!listenerList.contains(typedMessageListener)) {
            listenerList.add(typedMessageListener);
        }
    }

    /**
     * Removing an unregistered listener or from an unknown device does nothing.
     */
    public void removeTypedListener(String deviceId, TypedMessageListener typedMessageListener) {
        List<TypedMessageListener> listenerList = typedListeners.get(deviceId);
        if (listenerList != null) {
            listenerList.remove(typedMessageListener);
        }
    }
    public void addStateListener(String deviceId, DeviceStateListener deviceStateListener) {
        List<DeviceStateListener> listenerList = stateListeners.get(deviceId);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            stateListeners.put(deviceId, listenerList);
        }
        if (!listenerList.contains(deviceStateListener)){
            listenerList.add(deviceStateListener);
        }
    }

    public void removeStateListener(String deviceId, DeviceStateListener deviceStateListener) {
        List<DeviceStateListener> listenerList = stateListeners.get(deviceId);
        if (listenerList != null) {
            listenerList.remove(deviceStateListener);
        }
    }

    /**
     * Acts only on an open client for this device; close() starts the close, and client is cleared
     * later in eventListener.onClose.
     */
    public void disconnectDevice(String deviceId) {
        if (client != null && client.getAccessInfo() != null
                && client.getAccessInfo().getDeviceId().equals(deviceId)) {
            if (client.isConnectionOpen()) {
                client.close();
            }
        }
    }

    /**
     * With no client it fetches fresh access info; for the current device an open client is kept
     * and a closed one is replaced; a different device goes through the branch below, which may
     * reuse the connection.
     */
    public void connectDevice(String deviceId) {
        if (client == null) {
            fetchAddressAndConnect(deviceId);
            return;
        }
        if (deviceId.equals(client.getAccessInfo().getDeviceId())) {
            // An open client returns here even if it has not authenticated yet.
            if (client.isConnectionOpen()) {
                return;
            } else {
                client.close();
                // Cleared before fetching so getClient returns null for this device until the new
                // client exists.
                client = null;
                fetchAddressAndConnect(deviceId);
            }
        } else {
            // Another device: reuse the current client if the server address is the same
            connecting = true;
            configProvider.getSocketAccessInfo(deviceId).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Consumer<MaiCommonResult<SocketAccessInfo>>() {
                        @Override
                        public void accept(MaiCommonResult<SocketAccessInfo> result) {
                            // connecting is cleared before the result is read, so a failed request
                            // leaves nothing marked pending.
                            connecting = false;
                            if (result.isSuccess()) {
                                // With the same address the existing client is kept, along with
                                // its original access info, with the device id restamped so that
                                // getClient(deviceId) returns it.
                                if (client != null && client.getAccessInfo().getWebsocketAddress().
                                        equals(result.resultBodyObject.getWebsocketAddress())){
                                    // From here the previous device id no longer matches, so
                                    // getClient for it returns null and this client reports its
                                    // events under the new id.
                                    client.getAccessInfo().setDeviceId(deviceId);
                                    if (!client.isConnectionOpen()) {
                                        AppLogger.errorTag(TAG, "socket address already exist need reset and connect "+ deviceId);
                                        // Re-attaching is needed because the client dropped its
                                        // listener after its last onClose.
                                        client.setListener(eventListener);
                                        client.connect();
                                    }
                                } else {
                                    // The device id is stamped on the access info because the
                                    // client and getClient identify devices by it. The previous
                                    // client is closed before being replaced.
                                    result.resultBodyObject.setDeviceId(deviceId);
                                    // The old client keeps its own device id, so its later onClose
                                    // does not match the new client and leaves the replacement in
                                    // place.
                                    if (client != null) {
                                        client.close();
                                    }
                                    client = new DeviceSocketClient(result.resultBodyObject,eventListener);
                                    client.connect();
                                }
                            } else {
                                AppLogger.errorTag(TAG, "socket address provide api err: " + result.toString()+" other device "+ deviceId);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            connecting = false;
                            AppLogger.errorTag(TAG, "socket address provide api throw : "+ throwable.toString()+" other device "+ deviceId);
                        }
                    });

        }
    }

    private void fetchAddressAndConnect(final String deviceId) {
        // Only one access-info request at a time here; a call during a pending request is dropped,
        // not queued.
        if (connecting) {
            AppLogger.errorTag(TAG, "socket address is Getting !! "+deviceId);
            return;
        }
        if (configProvider == null) {
            AppLogger.errorTag(TAG, "socket address provide is null !!");
            return;
        }
        // No request is made while offline, and nothing here retries; connectDevice has to be
        // called again.
        if (!NetworkUtils.isNetworkAvailable()) {
            AppLogger.errorTag(TAG, " network is not available !!");
            return;
        }

        connecting = true;
        // Delivered on the main thread: a client takes the looper of the thread that builds it.
        configProvider.getSocketAccessInfo(deviceId).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<MaiCommonResult<SocketAccessInfo>>() {
                    @Override
                    public void accept(MaiCommonResult<SocketAccessInfo> result) {
                        connecting = false;
                        if (result.isSuccess()) {
                            result.resultBodyObject.setDeviceId(deviceId);
                            // Both callers in connectDevice arrive with client null, so no earlier
                            // client is overwritten without being closed.
                            client = new DeviceSocketClient(result.resultBodyObject,eventListener);
                            client.connect();
                        } else {
                            AppLogger.errorTag(TAG, "socket address provide api err: " + result.toString()+" device "+ deviceId);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        connecting = false;
                        AppLogger.errorTag(TAG, "socket address provide api throw : "+ throwable.toString()+" device "+ deviceId);
                    }
                });
    }

    /**
     * Returns the held client only when it is stamped with this device id; any other device gets
     * null, even while its connection is being set up.
     */
    public DeviceSocketClient getClient(String deviceId) {
        if (client != null && client.getAccessInfo().getDeviceId().equals(deviceId)) {
            return client;
        }
        return null;
    }

    /**
     * Raw listeners get each decrypted message as text, with the same duplicate rule as the other
     * add methods.
     */
    public void addRawListener(String deviceId, RawMessageListener rawListener) {
        List<RawMessageListener> listenerList = rawListeners.get(deviceId);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            rawListeners.put(deviceId, listenerList);
        }
        if (!listenerList.contains(rawListener)) {
            listenerList.add(rawListener);
        }
    }

    public void removeRawListener(String deviceId, RawMessageListener rawListener) {
        List<RawMessageListener> listenerList = rawListeners.get(deviceId);
        if (listenerList != null) {
            listenerList.remove(rawListener);
        }
    }
}
