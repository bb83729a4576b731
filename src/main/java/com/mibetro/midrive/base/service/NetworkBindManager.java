/*
 * Binds the whole app process to a cellular or WiFi network through ConnectivityManager, as a
 * lazily created singleton. init stores the application context and registers a long-lived
 * cellular callback that keeps cellularNetwork current and reports its arrival and loss to the
 * optional BindListener on the main thread. bindCellular reuses that cached network when present,
 * otherwise issues a one-off cellular request with a 5000 ms timeout, while the WiFi binds scan
 * all networks for a suitable WiFi one. Every public bind path clears any existing process binding
 * before binding, and results reach BindCallback through the main-thread handler. init must run
 * first; release undoes the requests, the binding and the state.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 网络绑定管理器
 * <p>
 * 统一管理 App 的网络绑定行为，包括：
 * - 蜂窝网络绑定（用于走移动数据的网络请求）
 * - WiFi 网络绑定
 * <p>
 * 使用单例模式，使用前需调用 init
 */
public class NetworkBindManager {

    private static final String TAG = "NetworkBindManager";

    /**
     * 绑定状态监听器
     */
    public interface BindListener {
        /**
         * Posted on the main thread when the persistent cellular callback sees a network and after
         * a successful bindWifiFiltered; bindCellular itself never calls it.
         */
        void onBound(@NonNull NetworkType type, @NonNull Network network);

        /**
         * Only posted with CELLULAR, when the cached cellular network is lost.
         */
        void onUnbound(@NonNull NetworkType type);
    }

    /**
     * 绑定回调接口
     */
    public interface BindCallback {
        /**
         * Delivered through the main-looper handler, so it runs on the main thread.
         */
        void onSuccess(@NonNull Network network);
        void onError(@NonNull String message);
    }

    /**
     * 网络类型枚举
     */
    public enum NetworkType {
        NONE, CELLULAR, WIFI
    }

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile NetworkBindManager instance;

    private Context context;
    private ConnectivityManager connectivityManager;

    // 状态标志
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * True once the persistent cellular callback is registered; it prevents a second registration
     * and is reset by release.
     */
    private final AtomicBoolean requested = new AtomicBoolean(false);

    // 蜂窝网络
    private volatile Network cellularNetwork;
    /**
     * Persistent observer created by registerCellularCallback and unregistered only in release; it
     * is separate from the one-off request callback used by bindCellular.
     */
    private ConnectivityManager.NetworkCallback cellularCallback;
    // bindCellular 发起的蜂窝网络请求回调
    private volatile ConnectivityManager.NetworkCallback requestCallback;

    // 当前绑定类型
    private volatile NetworkType boundType = NetworkType.NONE;

    // 绑定状态监听器
    private BindListener listener;

    // 主线程 Handler
    private Handler handler = new Handler(Looper.getMainLooper());

    private NetworkBindManager() {
    }

    /**
     * The unsynchronized null check keeps the common path lock-free, and the second check inside
     * the lock stops two threads from both constructing an instance.
     */
    public static NetworkBindManager getInstance() {
        if (instance == null) {
            synchronized (NetworkBindManager.class) {
                if (instance == null) {
                    instance = new NetworkBindManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     * <p>
     * 初始化后自动开始请求蜂窝网络，用于后续的蜂窝网络绑定
     *
     * @param context Context
     */
    public synchronized void init(@NonNull Context context) {
        // A repeated init is ignored, so the context from the first successful call stays in use.
        if (initialized.get()) {
            AppLogger.debugTag(TAG, "Already initialized");
            return;
        }

        // Keeping the application context means the singleton holds no reference to an Activity or
        // Service passed in.
        this.context = context.getApplicationContext();
        this.connectivityManager = (ConnectivityManager)
                this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // initialized stays false here, so a later init call can try again.
        if (connectivityManager == null) {
            AppLogger.errorTag(TAG, "Failed to get ConnectivityManager");
            return;
        }

        // Must be set before registerCellularCallback, which returns early unless the manager is
        // initialized.
        initialized.set(true);
        AppLogger.debugTag(TAG, "NetworkBindManager initialized");

        // 初始化后立即开始请求蜂窝网络
        registerCellularCallback();
    }

    /**
     * 释放资源
     */
    public synchronized void release() {
        if (!initialized.get()) {
            return;
        }

        // 解除绑定
        unbindProcess();
        // releaseRequest only unregisters if the argument is still the current request callback,
        // so passing the field is always accepted.
        releaseRequest(requestCallback);

        // 注销网络回调
        try {
            if (cellularCallback != null) {
                connectivityManager.unregisterNetworkCallback(cellularCallback);
                cellularCallback = null;
            }
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "Failed to unregister callbacks: " + e.getMessage());
        }

        // 重置状态
        cellularNetwork = null;
        requested.set(false);
        // Cleared last because unbindProcess, called above, does nothing once this flag is false.
        initialized.set(false);
        listener = null;

        AppLogger.debugTag(TAG, "NetworkBindManager released");
    }

    /**
     * 设置绑定状态监听器
     */
    public void setListener(@Nullable BindListener listener) {
        // Not synchronized; postBound and postUnbound copy the field into a local before posting,
        // so a later null does not affect an already queued notification.
        this.listener = listener;
    }

    // ==================== 蜂窝网络绑定 ====================

    /**
     * 绑定蜂窝网络
     * <p>
     * 如果已缓存蜂窝网络，直接绑定；否则请求网络
     *
     * @param callback 绑定回调
     */
    public void bindCellular(@Nullable BindCallback callback) {
        if (!checkInitialized(callback)) return;

        // Fast path: a network cached by the persistent callback or an earlier request is bound
        // directly, without asking the system.
        if (cellularNetwork != null) {
            // 已缓存，直接绑定（清理旧绑定）
            if (bindProcessToNetwork(cellularNetwork, true)) {
                boundType = NetworkType.CELLULAR;
                AppLogger.debugTag(TAG, "Bound to cached cellular network");
                postSuccess(callback, cellularNetwork);
            } else {
                AppLogger.errorTag(TAG, "Failed to bind to cached cellular network, unbinding");
                // Resets the process binding and sets boundType to NONE, so a failed attempt never
                // leaves an older binding active.
                unbindProcess();
                postError(callback, "绑定蜂窝网络失败");
            }
            return;
        }

        // 未缓存，请求蜂窝网络
        AppLogger.debugTag(TAG, "No cached cellular network, requesting...");
        // Same criteria as the persistent registration: a cellular transport that offers internet.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        NetworkRequest request = builder.build();

        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                // Identity check drops late events from a request that a newer bindCellular call
                // has already replaced and unregistered.
                if (requestCallback != this) return;
                AppLogger.debugTag(TAG, "Cellular network available for binding: " + network);
                // Filling the cache lets later bindCellularSync calls succeed; the request stays
                // registered until the next bindCellular, a failure or release.
                cellularNetwork = network;
                // 清理旧绑定后再绑定新网络
                if (bindProcessToNetwork(network, true)) {
                    boundType = NetworkType.CELLULAR;
                    postSuccess(callback, network);
                } else {
                    AppLogger.errorTag(TAG, "Failed to bind to cellular network, unbinding");
                    releaseRequest(this);
                    unbindProcess();
                    postError(callback, "绑定蜂窝网络失败");
                }
            }

            @Override
            public void onUnavailable() {
                // Only unregisters if this callback is still the current request; the error is
                // posted either way.
                releaseRequest(this);
                AppLogger.errorTag(TAG, "Cellular network unavailable, unbinding");
                unbindProcess();
                postError(callback, "蜂窝网络不可用，请检查移动数据是否开启");
            }
        };

        // Only one on-demand request is live: any earlier one is unregistered before the new
        // callback is stored.
        releaseRequest(requestCallback);
        // Stored before requestNetwork so the identity check in onAvailable already passes if the
        // system answers immediately.
        requestCallback = networkCallback;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and above the system enforces the 5000 ms limit itself and then calls
                // onUnavailable, which releases the request and reports the error.
                connectivityManager.requestNetwork(request, networkCallback, 5000);
            } else {
                connectivityManager.requestNetwork(request, networkCallback);
                // Older APIs lack the timeout overload, so a main-thread timer is posted for the
                // same 5000 ms.
                handler.postDelayed(() -> {
                    // The request is dropped only if no cellular network has been cached by then;
                    // onCellularTimeout applies the same test before reporting.
                    if (cellularNetwork == null) {
                        releaseRequest(networkCallback);
                    }
                    onCellularTimeout(callback);
                }, 5000);
            }
        } catch (Exception e) {
            // requestNetwork threw, so the callback was never registered and must not stay stored
            // as the current request.
            requestCallback = null;
            AppLogger.errorTag(TAG, "Failed to request cellular network: " + e.getMessage() + ", unbinding");
            unbindProcess();
            postError(callback, "请求蜂窝网络失败: " + e.getMessage());
        }
    }

    /**
     * 同步绑定蜂窝网络
     * <p>
     * 仅使用已缓存的蜂窝网络，不会主动请求
     *
     * @return 是否绑定成功
     */
    public boolean bindCellularSync() {
        // Unlike bindCellular, the sync variants only log and return false; they have no callback
        // to notify.
        if (!initialized.get()) {
            AppLogger.errorTag(TAG, "NetworkBindManager not initialized");
            return false;
        }

        if (cellularNetwork != null) {
            // 清理旧绑定后再绑定
            boolean success = bindProcessToNetwork(cellularNetwork, true);
            if (success) {
                boundType = NetworkType.CELLULAR;
                AppLogger.debugTag(TAG, "Sync bound to cellular network");
            } else {
                AppLogger.errorTag(TAG, "Failed to bind to cellular network, unbinding");
                unbindProcess();
            }
            return success;
        }

        // Cache empty: no request is started, so the caller must use bindCellular to bring the
        // network up.
        AppLogger.warnTag(TAG, "No cached cellular network for sync binding");
        return false;
    }

    /**
     * Silent when a cellular network has arrived in time, because onAvailable has then already
     * reported success.
     */
    private void onCellularTimeout(BindCallback callback) {
        if (cellularNetwork == null) {
            AppLogger.errorTag(TAG, "Request cellular network timeout, unbinding");
            unbindProcess();
            postError(callback, "请求蜂窝网络超时");
        }
    }

    // ==================== WiFi 网络绑定 ====================

    /**
     * 绑定 WiFi 网络
     *
     * @param callback 绑定回调
     */
    public void bindWifi(@Nullable BindCallback callback) {
        bindWifiFiltered(false, callback);
    }

    /**
     * 按网络过滤策略绑定 WiFi
     *
     * @param allowInternet 存在多个 WiFi 网络时，是否允许选择具备互联网能力的网络
     * @param callback 绑定回调
     */
    public void bindWifiFiltered(boolean allowInternet, @Nullable BindCallback callback) {
        if (!checkInitialized(callback)) return;

        Network wifiNetwork = findWifiNetwork(allowInternet);
        if (wifiNetwork != null) {
            // 清理旧绑定后再绑定 WiFi 网络
            if (bindProcessToNetwork(wifiNetwork, true)) {
                boundType = NetworkType.WIFI;
                AppLogger.debugTag(TAG, "Bound to WiFi network: " + wifiNetwork);
                // The WiFi path notifies the listener as well as the callback.
                postBound(NetworkType.WIFI, wifiNetwork);
                postSuccess(callback, wifiNetwork);
            } else {
                AppLogger.errorTag(TAG, "Failed to bind to WiFi network");
                // Unlike the cellular path, a failed WiFi bind does not unbind, so boundType and
                // any cleared binding are left as bindProcessToNetwork left them.
                postError(callback, "绑定WiFi网络失败");
            }
        } else {
            AppLogger.errorTag(TAG, "No WiFi network available");
            postError(callback, "WiFi网络不可用，请检查是否已连接车机热点");
        }
    }

    /**
     * 同步绑定 WiFi 网络
     *
     * @return 是否绑定成功
     */
    public boolean bindWifiSync() {
        return bindWifiSyncFiltered(false);
    }

    /**
     * 按网络过滤策略同步绑定 WiFi
     *
     * @param allowInternet 存在多个 WiFi 网络时，是否允许选择具备互联网能力的网络
     * @return 是否绑定成功
     */
    public boolean bindWifiSyncFiltered(boolean allowInternet) {
        if (!initialized.get()) {
            AppLogger.errorTag(TAG, "NetworkBindManager not initialized");
            return false;
        }

        Network wifiNetwork = findWifiNetwork(allowInternet);
        if (wifiNetwork != null) {
            // 清理旧绑定后再绑定
            boolean success = bindProcessToNetwork(wifiNetwork, true);
            if (success) {
                boundType = NetworkType.WIFI;
                AppLogger.debugTag(TAG, "Sync bound to WiFi network: " + wifiNetwork);
            }
            return success;
        }

        AppLogger.warnTag(TAG, "No WiFi network available for sync binding");
        return false;
    }

    // ==================== 私有方法 ====================

    private void registerCellularCallback() {
        // Runs at most once per init/release cycle.
        if (!initialized.get() || requested.get()) return;

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        NetworkRequest request = builder.build();

        // registerNetworkCallback only listens for matching networks; unlike requestNetwork it
        // does not ask the system to bring cellular up.
        cellularCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                AppLogger.debugTag(TAG, "Cellular network available: " + network);
                cellularNetwork = network;
                postBound(NetworkType.CELLULAR, network);
            }

            @Override
            public void onCapabilitiesChanged(@NonNull Network network,
                                              @NonNull NetworkCapabilities networkCapabilities) {
                AppLogger.debugTag(TAG, "Cellular capabilities changed: " + networkCapabilities);
                // A capability change for a matching network also replaces the cached value with
                // that network.
                cellularNetwork = network;
            }

            @Override
            public void onLost(@NonNull Network network) {
                AppLogger.debugTag(TAG, "Cellular network lost: " + network);
                // Loss of any network other than the cached one is ignored.
                if (network.equals(cellularNetwork)) {
                    cellularNetwork = null;
                    // The process binding is removed only when it is cellular, so an active WiFi
                    // binding survives the cellular loss.
                    if (boundType == NetworkType.CELLULAR) {
                        unbindProcess();
                    }
                    postUnbound(NetworkType.CELLULAR);
                }
            }
        };

        try {
            connectivityManager.registerNetworkCallback(request, cellularCallback);
            // Set only after registration succeeds; if it throws, requested stays false.
            requested.set(true);
            AppLogger.debugTag(TAG, "Cellular network requested");
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "Failed to request cellular network: " + e.getMessage());
        }
    }

    /**
     * synchronized so that concurrent calls cannot both pass the identity check and unregister the
     * same callback twice. Example: after requests A then B, a late releaseRequest(A) sees
     * requestCallback == B and returns, leaving B registered.
     */
    private synchronized void releaseRequest(@Nullable ConnectivityManager.NetworkCallback cb) {
        if (cb == null || cb != requestCallback) return;
        requestCallback = null;
        try {
            connectivityManager.unregisterNetworkCallback(cb);
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "Failed to unregister request callback: " + e.getMessage());
        }
    }

    /**
     * forceClear false keeps the current binding in place until the new bindProcessToNetwork call
     * replaces it.
     */
    private boolean bindToNetwork(Network network) {
        return bindProcessToNetwork(network, false);
    }

    private boolean bindProcessToNetwork(Network network, boolean forceClear) {
        // A null network is reported as failure without touching the current binding.
        if (network == null) {
            return false;
        }

        try {
            Network currentBound = connectivityManager.getBoundNetworkForProcess();
            // Rebinding to the network already bound is skipped and counts as success.
            if (currentBound != null && currentBound.equals(network)) {
                AppLogger.debugTag(TAG, "Already bound to the same network: " + network);
                return true;
            }

            // With forceClear the old binding is removed first, so if the new bind then returns
            // false the process is left unbound.
            if (forceClear && currentBound != null) {
                AppLogger.debugTag(TAG, "Clearing previous network binding: " + currentBound);
                connectivityManager.bindProcessToNetwork(null);
            }

            AppLogger.debugTag(TAG, "Binding to network: " + network);
            return connectivityManager.bindProcessToNetwork(network);
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "bindProcessToNetwork failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * On failure the caller's callback also receives an error, so asynchronous callers always hear
     * back.
     */
    private boolean checkInitialized(@Nullable BindCallback callback) {
        if (!initialized.get()) {
            AppLogger.errorTag(TAG, "NetworkBindManager not initialized, call init() first");
            postError(callback, "NetworkBindManager未初始化");
            return false;
        }
        return true;
    }

    /**
     * A null callback is allowed and simply means nobody is told.
     */
    private void postError(@Nullable BindCallback callback, @NonNull String message) {
        if (callback == null) return;
        handler.post(() -> callback.onError(message));
    }

    private void postSuccess(@Nullable BindCallback callback, @NonNull Network network) {
        if (callback == null) return;
        handler.post(() -> callback.onSuccess(network));
    }

    /**
     * The local copy means a listener cleared after this check is still the one invoked by the
     * queued runnable.
     */
    private void postBound(NetworkType type, Network network) {
        BindListener l = listener;
        if (l != null) {
            handler.post(() -> l.onBound(type, network));
        }
    }

    private void postUnbound(NetworkType type) {
        BindListener l = listener;
        if (l != null) {
            handler.post(() -> l.onUnbound(type));
        }
    }

    /**
     * 查询 WiFi 网络（默认过滤策略）
     *
     * @return 可用的 WiFi Network，不可用时返回 null
     */
    @Nullable
    public Network getWifiNetwork() {
        return findWifiNetwork(false);
    }

    /**
     * 查询 WiFi 网络（按过滤策略）
     *
     * @param allowInternet 存在多个 WiFi 网络时，是否允许选择具备互联网能力的网络
     * @return 可用的 WiFi Network，不可用时返回 null
     */
    @Nullable
    public Network getWifiNetworkFiltered(boolean allowInternet) {
        return findWifiNetwork(allowInternet);
    }

    /**
     * Returns null before a successful init, since connectivityManager is still null then.
     */
    @Nullable
    private Network findWifiNetwork(boolean allowInternet) {
        if (connectivityManager == null) {
            return null;
        }

        Network[] allNetworks = connectivityManager.getAllNetworks();
        List<Network> wifiNetworks = new ArrayList<>();

        for (Network network : allNetworks) {
            // API 30 and above reads transport capabilities; older releases use NetworkInfo and
            // also require the network to be connected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
                if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    wifiNetworks.add(network);
                }
            } else {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        && networkInfo.isConnected()) {
                    wifiNetworks.add(network);
                }
            }
        }

        // 优先级判断
        if (wifiNetworks.size() == 1) {
            return wifiNetworks.get(0);
        }

        // 多个WiFi网络时，根据过滤策略选择（不允许时跳过具备互联网能力的网络）
        for (Network network : wifiNetworks) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(network);
                if (allowInternet || caps == null
                        || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    return network;
                }
            }
        }

        return null;
    }

    /**
     * 解除网络绑定
     */
    public void unbindProcess() {
        // Before init there is nothing to unbind; boundType is reset only if the unbind call does
        // not throw.
        if (!initialized.get()) return;

        try {
            connectivityManager.bindProcessToNetwork(null);
            boundType = NetworkType.NONE;
            AppLogger.debugTag(TAG, "Network binding released");
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "Failed to unbind network: " + e.getMessage());
        }
    }

    /**
     * 检查是否已获取到蜂窝网络
     */
    public boolean isCellularBound() {
        // Reports whether a cellular network is cached, not whether the process is currently bound
        // to it; use getBoundType for that.
        return cellularNetwork != null;
    }

    /**
     * 检查WiFi是否可用
     */
    public boolean isWifiAvailable() {
        // Uses the default filter, so several WiFi networks that all offer internet count as
        // unavailable.
        return findWifiNetwork(false) != null;
    }

    // ==================== Getter ====================

    @Nullable
    public Network getCellularNetwork() {
        return cellularNetwork;
    }

    public NetworkType getBoundType() {
        return boundType;
    }
}
