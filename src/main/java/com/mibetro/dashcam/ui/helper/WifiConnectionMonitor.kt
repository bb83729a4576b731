/*
 * Watches Wi-Fi network events while a lifecycle owner is resumed and reports once when the device
 * is no longer joined to the configured BSSID and SSID. onCreate builds the NetworkCallback,
 * onResume registers it for Wi-Fi transport, onPause unregisters it, and onDestroy also drops any
 * pending check. Each event goes through scheduleCheck, which debounces on a main-thread Handler;
 * checkConnection then asks NetworkUtils whether the expected network is still joined. The
 * isDisconnected latch makes the callback fire only on the change from connected to disconnected.
 * Builder collects the settings and refuses to build without a callback.
 */
package com.mibetro.dashcam.ui.helper

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.NetworkUtils

/**
 * WiFi 连接监控类
 * 监控设备是否断开 WiFi，断开时通过回调通知
 *
 * 使用说明：
 * ```
 * val wifiMonitor = WifiConnectionMonitor.Builder(this, deviceBssid, deviceSsid)
 *     .setDelayMillis(500)
 *     .setDisconnectCallback(this)
 *     .build()
 * lifecycle.addObserver(wifiMonitor)
 * ```
 *
 * 实现 OnDisconnectedCallback 接口处理断开事件。
 */
class WifiConnectionMonitor private constructor(
    private val context: Context,
    private val bssid: String,
    private val ssid: String,
    private val delayMillis: Long,
    private val disconnectCallback: OnDisconnectedCallback?,
    private val strictMode: Boolean
) : DefaultLifecycleObserver {

    companion object {
        private const val TAG = "WifiConnectionMonitor"
    }

    /**
     * Tied to the main looper, so every posted or delayed check runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Latch that is set once a loss has been reported and cleared by a reconnect or by
     * resetDisconnected, so repeated lost events give a single callback.
     */
    private var isDisconnected = false

    private val connectivityManager: ConnectivityManager? by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }
    /**
     * Created in onCreate. registerNetworkCallback does nothing while this is null, so onCreate
     * has to happen before onResume.
     */
    private var networkCallback: NetworkCallback? = null

    /**
     * 断开连接回调接口
     * 实现此接口来处理设备断开 WiFi 的事件
     */
    fun interface OnDisconnectedCallback {
        fun onDisconnected()
    }

    /**
     * WiFi 状态改变广播接收器
     */
    private val wifiReceiver = object : BroadcastReceiver() {
        // Broadcasts get the same debounce as scheduleCheck.
        override fun onReceive(c: Context?, intent: Intent?) {
            if (delayMillis > 0) {
                handler.removeCallbacks(checkRunnable)
                handler.postDelayed(checkRunnable, delayMillis)
            } else {
                checkConnection()
            }
        }
    }

    /**
     * 检查连接状态的 Runnable
     */
    private val checkRunnable = Runnable {
        checkConnection()
    }

    /**
     * 立即检查连接状态
     */
    fun checkNow() {
        // Cancels any pending delayed check and posts one for the next main-loop pass, ignoring
        // delayMillis.
        handler.removeCallbacks(checkRunnable)
        handler.post(checkRunnable)
    }

    /**
     * 安排检查连接状态
     */
    fun scheduleCheck() {
        // Each call restarts the wait: with 500ms and events at 0, 200 and 400ms, one check runs
        // at 900ms. With a delay of zero or less, the check runs at once on the calling thread,
        // which for network events is the thread ConnectivityManager delivers on.
        if (delayMillis > 0) {
            handler.removeCallbacks(checkRunnable)
            handler.postDelayed(checkRunnable, delayMillis)
        } else {
            checkConnection()
        }
    }

    // ========== LifecycleObserver 自动管理 ==========

    override fun onCreate(owner: LifecycleOwner) {
        networkCallback = createNetworkCallback()
    }

    override fun onResume(owner: LifecycleOwner) {
        // Registration is renewed on every resume and undone on every pause, so events are handled
        // only while the owner is in the foreground.
        registerNetworkCallback()
    }

    override fun onPause(owner: LifecycleOwner) {
        unregisterNetworkCallback()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        unregisterNetworkCallback()
        // A debounced check still in the queue is removed so it cannot run after destruction.
        handler.removeCallbacks(checkRunnable)
    }

    /**
     * 检查 WiFi 连接状态
     */
    private fun checkConnection() {
        // An empty BSSID turns checking off entirely: the callback never fires and isDisconnected
        // keeps its value.
        if (bssid.isEmpty()) {
            // BSSID 为空时跳过检查
            return
        }
        val isConnected = NetworkUtils.isConnectedToWifi(context, bssid, ssid)
        // A check while connected clears the flag. The first failed check sets it and calls back,
        // and later failures do nothing. After a reconnect, the next loss is reported again.
        if (!isConnected && !isDisconnected) {
            isDisconnected = true
            disconnectCallback?.onDisconnected()
        } else if (isConnected) {
            isDisconnected = false
        }
    }

    /**
     * 创建网络回调
     */
    private fun createNetworkCallback(): NetworkCallback {
        return object : NetworkCallback() {
            /**
             * All three overrides only log (when the context is an Activity) and schedule a check;
             * the state itself is read in checkConnection, not from the Network argument.
             */
            override fun onAvailable(network: Network) {
                if (context is Activity) {
                    AppLogger.debugTag(TAG, "onAvailable netId $network - Activity: ${context.javaClass.simpleName}")
                }
                scheduleCheck()
            }

            override fun onLost(network: Network) {
                if (context is Activity) {
                    AppLogger.debugTag(TAG, "onLost netId $network - Activity: ${context.javaClass.simpleName} ")
                }
                scheduleCheck()
            }

            override fun onUnavailable() {
                super.onUnavailable()
                if (context is Activity) {
                    AppLogger.debugTag(TAG, "onUnavailable - Activity: ${context.javaClass.simpleName}")
                }
                scheduleCheck()
            }
        }
    }

    private var isReceiverRegistered = false

    /**
     * 注册 WiFi 状态监听
     */
    private fun registerWifiReceiver() {
        if (!isReceiverRegistered && intentFilter != null) {
            try {
                context.registerReceiver(wifiReceiver, intentFilter)
                isReceiverRegistered = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private var intentFilter: IntentFilter? = null

    /**
     * 取消注册 WiFi 状态监听
     */
    private fun unregisterWifiReceiver() {
        if (isReceiverRegistered) {
            try {
                context.unregisterReceiver(wifiReceiver)
                isReceiverRegistered = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 注册网络回调
     */
    private fun registerNetworkCallback() {
        // The isReceiverRegistered guard means a repeated onResume without an onPause registers
        // only once.
        if (networkCallback != null && !isReceiverRegistered) {
            try {
                val networkRequest = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()
                connectivityManager?.registerNetworkCallback(networkRequest, networkCallback!!)
                // The flag is set even when connectivityManager is null, because the safe call
                // just skips registration.
                isReceiverRegistered = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 取消注册网络回调
     */
    private fun unregisterNetworkCallback() {
        // Mirrors registration, so onDestroy after onPause finds the flag already false and does
        // nothing.
        if (networkCallback != null && isReceiverRegistered) {
            try {
                connectivityManager?.unregisterNetworkCallback(networkCallback!!)
                isReceiverRegistered = false
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 重置断开标记
     */
    fun resetDisconnected() {
        // Lets the next failed check report again even without a reconnect in between.
        isDisconnected = false
    }

    class Builder(
        private val context: Context,
        private val deviceBssid: String,
        private val deviceSsid: String = ""
    ) {
        /**
         * Defaults are a 500ms debounce, no callback and strictMode off.
         */
        private var delayMillis: Long = 500
        private var disconnectCallback: OnDisconnectedCallback? = null
        private var strictMode: Boolean = false

        /**
         * 设置延迟检查时间（毫秒）
         * @param delayMillis 延迟时间（毫秒）
         */
        fun setDelayMillis(delayMillis: Long) = apply { this.delayMillis = delayMillis }

        /**
         * 设置断开连接回调接口
         */
        fun setDisconnectCallback(callback: OnDisconnectedCallback) = apply {
            this.disconnectCallback = callback
        }

        /**
         * 设置断开连接动作（便捷方法）
         */
        fun setDisconnectAction(action: () -> Unit) = apply {
            // Wraps the lambda in the fun interface and replaces any callback set earlier, so the
            // last setter called wins.
            this.disconnectCallback = OnDisconnectedCallback { action() }
        }


        fun setStrictMode(strictMode: Boolean) = apply {
            this.strictMode = strictMode
        }

        fun build(): WifiConnectionMonitor {
            // Throws IllegalArgumentException unless setDisconnectCallback or setDisconnectAction
            // was called, so every built monitor has a callback.
            return WifiConnectionMonitor(
                context,
                deviceBssid,
                deviceSsid,
                delayMillis,
                disconnectCallback ?: throw IllegalArgumentException("OnDisconnectedCallback must be set"),
                strictMode
            )
        }
    }
}
