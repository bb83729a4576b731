/*
 * Forwards Wi-Fi connection changes from AppWifiManager to Flutter as JSON over a BridgeChannel.
 * attach registers one shared listener and stores the channel and the application context. Each
 * callback builds a WifiStateN2F and invokes onWifiStateChangedN2F. detach removes the listener
 * and clears both fields. Because this state lives in a singleton, only one channel receives
 * updates at a time.
 */
package com.mibetro.midrive.app.flutter

import android.content.Context
import com.mibetro.midrive.app.model.WifiStateN2F
import com.mibetro.midrive.base.service.AppWifiManager
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.JsonUtils
import com.mibetro.midrive.app.flutter.bridge.BridgeChannel

/**
 * 监听 AppWifiManager 的 WiFi 状态变化，并通过 bridge 通道
 * 以 onWifiStateChangedN2F 通知 Flutter
 */
object WifiStateFlutterNotifier {

    private const val TAG = "WifiStateFlutterNotifier"

    // Flutter 的 bridge 通道（可能为空）
    private var bridgeChannel: BridgeChannel? = null


    // 这里持有 App 级 Context，用于注册/取消监听（避免泄露 Activity）
    private var appContext: Context? = null

    private val wifiListener = AppWifiManager.ConnectionListener { isConnected, isValid, ssid, password ->
        onWifiState(isConnected, isValid, ssid, password)
    }

    @JvmStatic
    fun attach(context: Context, bridgeChannel: BridgeChannel) {
        // 先 detach，避免重复注册
        detach(context)

        appContext = context.applicationContext
        this.bridgeChannel = bridgeChannel

        AppWifiManager.getInstance(context.applicationContext)
            .addConnectionListener(wifiListener)

        AppLogger.debugTag(TAG, "attached to AppWifiManager")
    }

    private fun onWifiState(isConnected: Boolean, isValid: Boolean, ssid: String?, password: String?) {
        notifyFlutter(isConnected, isValid, ssid, password)

    }

    @JvmStatic
    fun detach(context: Context?) {
        // Falls back to the stored context, so detach(null) can still unregister the listener that
        // attach added.
        val ctx = context?.applicationContext ?: appContext
        if (ctx != null) {
            try {
                AppWifiManager.getInstance(ctx).removeConnectionListener(wifiListener)
            } catch (e: Exception) {
                AppLogger.debugTag(TAG, "detach error: ${e.message}")
            }
        }
        bridgeChannel = null
        appContext = null
    }

    private fun notifyFlutter(isConnected: Boolean, isValid: Boolean, ssid: String?, password: String?) {
        // Events that arrive while no channel is attached, such as after detach, are dropped
        // silently.
        val channel = bridgeChannel ?: return
        val payload = WifiStateN2F(isConnected, isValid, ssid, password)

        // Exceptions from serializing or invoking are logged at debug level and not rethrown, so
        // they do not propagate into the Wi-Fi listener callback.
        try {
            channel.invokeMethod(
                "onWifiStateChangedN2F",
                JsonUtils.toJson(payload)
            )
        } catch (e: Exception) {
            AppLogger.debugTag(TAG, "notifyFlutter error: ${e.message}")
        }
    }
}
