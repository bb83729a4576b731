/*
 * Wraps one ConnectivityManager.NetworkCallback for a listener, and the callback is limited to
 * networks that declare internet capability. register builds and registers the callback only when
 * none is held. unregister removes it and clears the field, so register can run again later. A
 * failed registration is logged and leaves the object unregistered.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

/**
 * Tells a listener when a network with internet access comes up or goes away, between
 * {@link #register()} and {@link #unregister()}.
 */
public class NetworkCallbackRegistrar {

    public interface NetworkListener {
        void onInternetAvailable(Network network);

        void onInternetLost();
    }

    private final ConnectivityManager connectivityManager;
    private final NetworkListener listener;
    /**
     * Non-null exactly while a registration is held. It is the guard that makes repeated register
     * or unregister calls do nothing.
     */
    private ConnectivityManager.NetworkCallback callback;

    private NetworkCallbackRegistrar(Context context, NetworkListener listener) {
        this.connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.listener = listener;
    }

    public static NetworkCallbackRegistrar create(Context context, NetworkListener listener) {
        return new NetworkCallbackRegistrar(context, listener);
    }

    public void register() {
        if (connectivityManager == null || callback != null) {
            return;
        }
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                listener.onInternetAvailable(network);
            }

            @Override
            public void onLost(@NonNull Network network) {
                // onLost fires for each matching network that goes away. The listener can
                // therefore hear a loss while another internet network is still up.
                listener.onInternetLost();
            }
        };
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        try {
            connectivityManager.registerNetworkCallback(request, callback);
        } catch (RuntimeException e) {
            AppLogger.errorTag("NetworkCallbackRegistrar", "register", e);
            // Cleared on failure so a later register call retries instead of being skipped.
            callback = null;
        }
    }

    public void unregister() {
        if (connectivityManager == null || callback == null) {
            return;
        }
        try {
            connectivityManager.unregisterNetworkCallback(callback);
        } catch (RuntimeException e) {
            AppLogger.errorTag("NetworkCallbackRegistrar", "unregister", e);
        }
        // Cleared even when unregistering throws, so the object can be registered afresh.
        callback = null;
    }
}
