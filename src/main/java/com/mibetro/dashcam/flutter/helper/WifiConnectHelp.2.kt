package com.mibetro.dashcam.flutter.helper

import android.app.Activity
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.ble.BleDeviceManager
import com.mibetro.dashcam.ble.BleDeviceModel
import com.mibetro.dashcam.ble.DashcamPacketCallback
import com.mibetro.dashcam.manager.DeviceDatabase
import com.mibetro.dashcam.model.DBDevice
import com.mibetro.dashcam.protobuf.nano.DashcamProtos
import com.mibetro.dashcam.protobuf.nano.SystemSettingProtos
import com.mibetro.dashcam.ui.view.ChannelSelectorPopup
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.ui.CustomActivity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import callback.ResponseCallback2
import functions.Consumer2

object WifiConnectHelp {

    fun fetchWifiCredentials(deviceId: String): Pair<String, String> {
        val device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId)
        // Only the SSID is required. A missing password falls back below.
        if (device == null || device.ssid == null) {
            throw Exception("deviceInfo no found ssid or pwd")
        }

        val deviceInfo = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceInfo(deviceId)
        // Fall back to the default Wi-Fi password when none is stored
        val wifiPassword = if (deviceInfo != null && deviceInfo.wifiPwd != null) {
            deviceInfo.wifiPwd
        } else {
            "12345678"
        }

        return Pair(device.ssid, wifiPassword)
    }

    fun fetchBleDeviceModel(deviceId: String): BleDeviceModel? {
        // This returns null only when the device is not stored. Otherwise the model is fetched or
        // registered.
        val device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId) ?: return null

        var deviceModel = BleDeviceManager.getInstance().getDeviceModel(deviceId)
        if (deviceModel == null) {
            deviceModel = BleDeviceManager.getInstance().addDevice(device)
        }
        return deviceModel
    }

    fun fetchDashCam(activity: Activity?, deviceId: String): DashCam? {
        val plugin = DashCamUtils.getPluginByDeviceId(activity, deviceId)
        // A null plugin or any other plugin type gives null.
        return if (plugin is DashCam) plugin else null
    }

    class NoOpThrowableHandler2 : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
        }
    }

    class DismissPopupOnError(private val popup: ChannelSelectorPopup) : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
            // Dismiss errors are logged and swallowed so this handler never throws itself.
            try {
                popup.dismiss()
            } catch (e: Exception) {
                Log.e("WifiConnectHelp", "Failed to dismiss popup", e)
            }
        }
    }

    class NoOpThrowableHandler : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
        }
    }

    class WifiInfoBleCallback(
        private val continuation: CancellableContinuation<SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo>,
        type: Int,
        id: Int
    ) : DashcamPacketCallback(type, id) {
        override fun onSuccess(packet: DashcamProtos.DashcamPacket?) {
            // A null packet and a missing setting both resume with the same "empty" failure.
            val wifiInfo = packet?.systemSetting?.wifiSsidPasswdInfo
            if (wifiInfo != null) {
                Log.i("WifiConnectHelp", "getWifiInfoByBle success")
                // A CancellableContinuation may be resumed only once, so each callback instance
                // must fire at most once.
                continuation.resumeWith(Result.success(wifiInfo))
            } else {
                continuation.resumeWith(Result.failure(Exception("wifi info is empty")))
            }
        }

        override fun onFailure(code: Int, packet: DashcamProtos.DashcamPacket) {
            Log.e("WifiConnectHelp", "getWifiInfoByBle fail: code=$code")
            continuation.resumeWith(Result.failure(Exception("get wifi info failed: $code")))
        }
    }

    class DeleteDeviceCallback(
        private val activity: CustomActivity,
        private val device: DBDevice
    ) : ResponseCallback2<Boolean> {
        /**
         * The response value is not checked, so the local record is deleted even when it is false
         * or null. The refresh comes after the delete so the list no longer shows the device.
         */
        override fun onResponse(response: Boolean?) {
            DeviceDatabase.getInstance(activity).deleteDevice(device.deviceId)
            DashCamUtils.sendAutoRefresh(activity)
        }

        /**
         * On failure the local record is kept.
         */
        override fun onFailure(code: Int, msg: String?) {
        }
    }

    class OpenWifiBleCallback(
        private val continuation: CancellableContinuation<Unit>,
        type: Int,
        id: Int
    ) : DashcamPacketCallback(type, id) {
        override fun onSuccess(packet: DashcamProtos.DashcamPacket?) {
            // The packet content is ignored, and any success resumes the continuation.
            continuation.resumeWith(Result.success(Unit))
        }

        override fun onFailure(code: Int, packet: DashcamProtos.DashcamPacket) {
            Log.e("WifiConnectHelp", "openWifi fail: code=$code")
            continuation.resumeWith(Result.failure(Exception("openWifi failed: $code")))
        }
    }

    class OpenWifiPermissionCallback<T>(
        private val activity: CustomActivity,
        private val callback: ConnectCallback2,
        private val continuation: CancellableContinuation<Unit>,
        private val deviceId: String
    ) : Consumer2<T> {
        override fun accept(t: T) {
            // T must be a non-null Boolean, or this cast throws.
            val result = t as Boolean
            if (result && !activity.isFinishing) {
                // The connect attempt runs in the activity's lifecycleScope, so it is cancelled if
                // the activity is destroyed.
                activity.lifecycleScope.launch {
                    connectWifiNoBleStatic(deviceId, callback)
                }
            } else {
                callback.onFailure("Failed to open WiFi")
                // The failure is reported only through the callback, and the continuation resumes
                // normally so the waiting coroutine does not throw.
                continuation.resumeWith(Result.success(Unit))
            }
        }
    }

    class ActivityAliveConsumer<T>(
        private val activity: CustomActivity,
        private val continuation: CancellableContinuation<Boolean>
    ) : Consumer2<T> {
        override fun accept(t: T) {
            val result = t as Boolean
            // A finishing activity counts as false even when the result was true.
            if (result == true && !activity.isFinishing) {
                continuation.resumeWith(Result.success(true))
            } else {
                continuation.resumeWith(Result.success(false))
            }
        }
    }

    class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer2<T> {
        override fun accept(t: T) {
            function(t)
        }
    }

}
