// Stands for BluetoothKit's BluetoothClient. There is no radio here: search finds, connect links to
// and write reaches the in-process peripherals of standin.Peripherals, which answer by notification.
// Every callback runs on the main looper, as in the library.
package com.inuker.bluetooth.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.standin.Peripheral;
import com.inuker.bluetooth.library.standin.Peripherals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothClient implements Peripheral.Link {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Peripheral> connected = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();
    private SearchResponse searchResponse;
    private Runnable searchEnd;

    /**
     * The context is ignored here, while the library's client is built from it.
     */
    public BluetoothClient(Context context) {
    }

    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase();
    }

    private static String key(String mac, UUID service, UUID character) {
        return key(mac) + "/" + service + "/" + character;
    }

    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        searchResponse = response;
        response.onSearchStarted();
        for (final Peripheral p : Peripherals.all()) {
            handler.post(() -> {
                if (searchResponse == response) {
                    // RSSI is always -50 here, where the library reports the strength measured for
                    // each found device.
                    response.onDeviceFounded(new SearchResult(p.getAddress(), p.getName(), -50, p.getScanRecord()));
                }
            });
        }
        searchEnd = () -> {
            searchEnd = null;
            searchResponse = null;
            response.onSearchStopped();
        };
        handler.postDelayed(searchEnd, (long) request.getDuration() * request.getTimes());
    }

    public void stopSearch() {
        if (searchEnd != null) {
            handler.removeCallbacks(searchEnd);
            searchEnd = null;
        }
        SearchResponse response = searchResponse;
        searchResponse = null;
        if (response != null) {
            response.onSearchCanceled();
        }
    }

    public void connect(String mac, BleConnectResponse response) {
        connect(mac, new BleConnectOptions.Builder().build(), response);
    }

    /**
     * Retry counts in the options go unused here, unlike the library, which retries failed
     * connects and service discovery.
     */
    public void connect(final String mac, BleConnectOptions options, final BleConnectResponse response) {
        final Peripheral p = Peripherals.find(mac);
        if (p == null) {
            // An unknown address fails after the connect timeout capped at 1000 ms, so the default
            // 30000 gives 1000, where the library's attempt runs until its own timeout.
            handler.postDelayed(() -> response.onResponse(Constants.REQUEST_FAILED, null),
                    Math.min(options.getConnectTimeout(), 1000));
            return;
        }
        handler.post(() -> {
            boolean fresh = !connected.containsKey(key(mac));
            if (fresh) {
                connected.put(key(mac), p);
                p.attach(this);
                p.onConnected();
                dispatchStatus(mac, Constants.STATUS_CONNECTED);
            }
            response.onResponse(Constants.REQUEST_SUCCESS, new BleGattProfile(p.getServices()));
        });
    }

    public void disconnect(final String mac) {
        final Peripheral p = connected.remove(key(mac));
        if (p != null) {
            p.attach(null);
            p.onDisconnected();
            handler.post(() -> dispatchStatus(mac, Constants.STATUS_DISCONNECTED));
        }
    }

    /** Drops the link as a device leaving range would; listeners hear STATUS_DISCONNECTED. */
    public void onPeripheralLost(String mac) {
        disconnect(mac);
    }

    public int getConnectStatus(String mac) {
        return connected.containsKey(key(mac)) ? Constants.STATUS_DEVICE_CONNECTED
                : Constants.STATUS_DEVICE_DISCONNECTED;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(key(mac));
        if (list == null) {
            list = new ArrayList<>();
            statusListeners.put(key(mac), list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(key(mac));
        if (list != null) {
            list.remove(listener);
        }
    }

    private void dispatchStatus(String mac, int status) {
        List<BleConnectStatusListener> list = statusListeners.get(key(mac));
        if (list != null) {
            for (BleConnectStatusListener listener : new ArrayList<>(list)) {
                listener.onConnectStatusChanged(mac, status);
            }
        }
    }

    private boolean hasCharacter(String mac, UUID service, UUID character) {
        Peripheral p = connected.get(key(mac));
        if (p == null) {
            return false;
        }
        List<UUID> characters = p.getServices().get(service);
        return characters != null && characters.contains(character);
    }

    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        final boolean ok = hasCharacter(mac, service, character);
        if (ok) {
            notifyResponses.put(key(mac, service, character), response);
        }
        handler.post(() -> response.onResponse(ok ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED));
    }

    public void unnotify(String mac, UUID service, UUID character, final BleUnnotifyResponse response) {
        notifyResponses.remove(key(mac, service, character));
        handler.post(() -> response.onResponse(Constants.REQUEST_SUCCESS));
    }

    public void write(String mac, final UUID service, final UUID character, final byte[] value,
                      final BleWriteResponse response) {
        final Peripheral p = connected.get(key(mac));
        if (p == null || !hasCharacter(mac, service, character)) {
            handler.post(() -> response.onResponse(Constants.REQUEST_FAILED));
            return;
        }
        handler.post(() -> {
            response.onResponse(Constants.REQUEST_SUCCESS);
            p.onWrite(service, character, value == null ? new byte[0] : value.clone());
        });
    }

    @Override
    public void onNotify(Peripheral peripheral, final UUID service, final UUID character, final byte[] value) {
        final String k = key(peripheral.getAddress(), service, character);
        handler.post(() -> {
            BleNotifyResponse response = notifyResponses.get(k);
            if (response != null) {
                response.onNotify(service, character, value);
            }
        });
    }
}
