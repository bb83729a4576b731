package com.mibetro.dashcam.flutter.helper

import android.util.Log
import com.mibetro.dashcam.DashCam
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.utils.AppLogger
import functions.ActionCallback
import functions.Consumer2
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

object WifiConnectHelp {

    /**
     * Outcome of one Wi-Fi attempt, produced by the callbacks in WifiConnectListener.
     */
    sealed class Result {
        data object NeedManualConnect : Result()
        data object Success : Result()
        data class Failed(val message: String) : Result()
    }

    interface ConnectCallback2 {
        fun onSuccess()
        fun onManualConnect()
        fun onFailure(error: String)
    }

    fun connect(
        activity: CustomActivity,
        mac: String,
        connectCallback: ConnectCallback2
    ) {
        // Each call starts its own scope and returns no job, so the caller cannot cancel the
        // attempt.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val dashcamPlugin = findDashCam(activity, mac)
                if (dashcamPlugin == null) {
                    throw Exception("DashCam plugin not found")
                }
                // The plugin decides the path: BLE when supported, otherwise Connector's Wi-Fi
                // flow.
                if (dashcamPlugin.supportBLE()) {
                    connectViaBle(mac, dashcamPlugin, connectCallback)
                } else {
                    connectViaWifi(activity, mac, connectCallback)
                }
            } catch (e: Exception) {
                AppLogger.errorTag("WifiConnectHelp", "connect error", e)
                withContext(Dispatchers.Main) {
                    // Failures are delivered on the main thread; a null message becomes "Unknown
                    // error".
                    connectCallback.onFailure(e.message ?: "Unknown error")
                }
            }
        }
    }

    private suspend fun findDashCam(
        activity: CustomActivity,
        mac: String
    ): DashCam? {
        return DashCam.findDashCam(activity, mac)
    }

    private suspend fun connectViaBle(
        mac: String,
        dashCam: DashCam,
        connectCallback: ConnectCallback2
    ) {
        try {
            val success = IoTHelper.shared.connectBle(mac)
            if (success) {
                connectCallback.onSuccess()
            } else {
                withContext(Dispatchers.Main) {
                    connectCallback.onFailure("BLE connect failed")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                connectCallback.onFailure(e.message ?: "Unknown error")
            }
        }
    }

    private suspend fun connectViaWifi(
        activity: CustomActivity,
        mac: String,
        connectCallback: ConnectCallback2
    ) {
        try {
            Connector.connect(activity, mac, connectCallback)
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                connectCallback.onFailure(e.message ?: "Unknown error")
            }
        }
    }

    fun connectDeviceWifi(
        activity: CustomActivity,
        ssid: String,
        pwd: String,
        mac: String,
        result: Consumer2<Boolean>
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            var success = false
            try {
                // When Wi-Fi is not ready the connect step is skipped and false is reported.
                if (isWifiReady(activity)) {
                    val state = awaitWifiConnect(ssid, pwd, mac)
                    // Only Success counts; NeedManualConnect and Failed are both reported as
                    // false.
                    success = state == Result.Success
                }
            } catch (e: Exception) {
                // Exceptions, including one passed from checkWifiReady through
                // ThrowableResultCallback, are logged and become a false result instead of
                // propagating.
                AppLogger.debugTag("WifiConnectHelp", "connectDeviceWifi ===> ${e.message}")
            } finally {
                // Runs in finally, so the connector for this SSID is cleared after success,
                // failure, exception or cancellation alike.
                clearConnector(ssid)
            }
            withContext(Dispatchers.Main) {
                // The launching scope may have been cancelled while switching to the main thread
                if (isActive) {
                    result.accept(success)
                }
            }
        }
    }

    private suspend fun isWifiReady(activity: CustomActivity): Boolean {
        // Suspends until checkWifiReady calls one of the two callbacks; the error callback
        // rethrows its throwable here.
        return suspendCancellableCoroutine { continuation ->
            Connector.checkWifiReady(
                activity,
                BooleanResultCallback(continuation),
                ThrowableResultCallback(continuation)
            )
        }
    }

    private suspend fun awaitWifiConnect(
        ssid: String,
        pwd: String,
        mac: String
    ): Result {
        return suspendCancellableCoroutine { continuation ->
            val callback = WifiConnectListener(ssid, continuation)
            connect(ssid, pwd, mac, callback)
        }
    }

    private fun connect(
        ssid: String,
        pwd: String,
        mac: String,
        connectCallback: ConnectCallback2
    ) {

    }

    private fun WifiConnectListener(
        tag: String,
        continuation: CancellableContinuation<Result>
    ): ConnectCallback2 {
        return object : ConnectCallback2 {
            override fun onSuccess() {
                AppLogger.infoTag("WifiConnectHelp", "===> onWifiConnected")
                // Events are dropped once Connector no longer reports this tag as connecting, so a
                // late callback from a finished attempt cannot resume this continuation.
                if (!isConnecting(tag)) return
                // Only the first outcome resumes the continuation; a second resume would throw,
                // and a cancelled one is left alone.
                if (continuation.isActive) {
                    continuation.resume(Result.Success)
                }
            }

            override fun onManualConnect() {
                AppLogger.infoTag("WifiConnectHelp", "===> onNeedManualConnect")
                if (!isConnecting(tag)) return
                if (continuation.isActive) {
                    continuation.resume(Result.NeedManualConnect)
                }
            }

            override fun onFailure(error: String) {
                AppLogger.infoTag("WifiConnectHelp", "===> onConnectError error message:$error")
                if (!isConnecting(tag)) return
                if (continuation.isActive) {
                    continuation.resume(Result.Failed(error))
                }
            }
        }
    }

    private fun AreaSelectedRunnable(
        container: CancellableContinuation<Unit>
    ): ActionCallback {
        return object : ActionCallback {
            override fun run() {
                Log.d("WifiConnectHelp", "用户已选择区域")
                if (container.isActive) {
                    container.resume(Unit)
                }
            }
        }
    }

    private fun ThrowableResultCallback(
        continuation: CancellableContinuation<Boolean>
    ): (Throwable)-> Unit {
        // Must be called at most once per continuation, and not together with
        // BooleanResultCallback.
        return { throwable ->
            continuation.resumeWithException(throwable)
        }
    }

    private fun BooleanResultCallback(
       continuation: CancellableContinuation<Boolean>
    ): (Boolean) -> Unit {
        return { result ->
            continuation.resume(result)
        }
    }

    private fun CancelConnectCallback(
        tag: String
    ): (Throwable) -> Unit {
        return { clearConnector(tag) }
    }

    private fun isConnecting(tag: String): Boolean {
        return Connector.isConnecting(tag)
    }

    private fun clearConnector(tag: String) {

    }
}
