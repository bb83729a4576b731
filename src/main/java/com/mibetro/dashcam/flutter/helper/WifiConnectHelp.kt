/*
 * Connects the phone to a dash cam's Wi-Fi network, either directly with stored credentials or by
 * first reaching the camera over BLE to read its SSID and password and turn its Wi-Fi on. Public
 * entry points resolve the camera plugin, make sure the phone's Wi-Fi is usable, pick the BLE or
 * Wi-Fi path and end in connectWifi, which hands the SSIDs to a WifiConnector and reports through
 * ConnectCallback2. Two maps keyed by device id, connectJobs and wifiConnectors, hold the running
 * attempt; it counts as live while either map has the id, and late callbacks are dropped once it
 * is gone. cancelConnection has to run before a new attempt is registered, while clearConnector
 * ends an attempt from inside once it reports. Small adapter classes turn platform callbacks into
 * coroutine resumptions.
 */
package com.mibetro.dashcam.flutter.helper

import android.util.Log
import com.mibetro.dashcam.DashCam
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.utils.AppLogger
import callback.ActionCallback
import callback.Consumer2
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import android.app.Activity
import androidx.lifecycle.lifecycleScope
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
import callback.ResponseCallback2
import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Lifecycle
import com.mibetro.dashcam.ble.ConnectionWaiter
import com.mibetro.dashcam.ui.activity.MainActivity
import com.mibetro.midrive.base.R
import com.mibetro.midrive.base.service.AppWifiManager
import com.mibetro.midrive.base.service.IPlatformPlugin
import com.mibetro.midrive.base.service.WifiBinder
import com.mibetro.midrive.base.service.WifiConnector
import com.mibetro.midrive.base.ui.ActivityManager
import com.mibetro.midrive.base.ui.view.MessageDialog
import com.mibetro.midrive.base.utils.NetworkUtils
import com.mibetro.midrive.base.utils.SystemUtils
import com.google.protobuf.nano.MessageNano
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import offlinedevice.DeleteDeviceService
import callback.ResultCallback

object WifiConnectHelp {

    /**
     * Outcome of one Wi-Fi attempt when it is awaited in a coroutine. awaitWifiConnect maps a
     * manual-connect report to Loading, while WifiConnectListener maps it to NeedManualConnect, so
     * a caller comparing results has to know which producer it used.
     */
    sealed class Result {
        data object NeedManualConnect : Result()
        data object Success : Result()
        data class Failed(val message: String) : Result()
        data object Loading : Result()
    }

    /**
     * Outcome listener; connectWifi and onWifiConnectResult call at most one of these per result
     * and then clear the device's registration.
     */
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
        // Runs on a new IO scope that nothing here keeps, so it is not cancelled with the activity
        // or by cancelConnection; only the failure path below switches to the main thread, while
        // success and manual-connect reports come from wherever connectWifi or the connector runs.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // findDashCam casts the plugin, so a missing or non-DashCam plugin throws here and
                // ends in onFailure through the catch below.
                val dashcamPlugin = findDashCam(activity, mac)
                if (dashcamPlugin == null) {
                    throw Exception("DashCam plugin not found")
                }
                // BLE-capable cameras have their SSID and password read over BLE; the others use
                // the credentials stored in the device database.
                if (dashcamPlugin.supportBLE()) {
                    connectViaBle(mac, dashcamPlugin, connectCallback)
                } else {
                    connectViaWifi(activity, mac, connectCallback)
                }
            } catch (e: Exception) {
                AppLogger.errorTag("WifiConnectHelp", "connect error", e)
                withContext(Dispatchers.Main) {
                    connectCallback.onFailure(e.message ?: "Unknown error")
                }
            }
        }
    }

    fun connectDeviceWifi(
        activity: CustomActivity,
        mac: String,
        ssid: String,
        pwd: String,
        result: Consumer2<Boolean>
    ) {
        // Registered under the device before its body runs, as in startWifiConnect: connectWifi
        // only connects a device that has an attempt registered, and cancelConnection ends it.
        cancelConnection(mac)
        val job = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY) {
            // Stays false when Wi-Fi cannot be made ready, when the attempt ends in manual connect
            // (Loading) or failure, and when an exception is caught.
            var success = false
            try {
                if (isWifiReady(activity)) {
                    val state = awaitWifiConnect(mac, ssid, pwd)
                    success = state == Result.Success
                }
            } catch (e: Exception) {
                AppLogger.debugTag("WifiConnectHelp", "connectDeviceWifi ===> ${e.message}")
            } finally {
                // Runs in finally, so the connector for this SSID is cleared after success,
                // failure, exception or cancellation alike; only while this attempt is the one
                // registered, since a cancelled attempt may end after a newer one has begun.
                if (connectJobs[mac] == coroutineContext[Job]) {
                    clearConnector(mac)
                }
            }
            withContext(Dispatchers.Main) {
                // The launching scope may have been cancelled while switching to the main thread
                if (isActive) {
                    result.accept(success)
                }
            }
        }
        connectJobs[mac] = job
        job.start()
    }

    private fun connect(
        ssid: String,
        pwd: String,
        mac: String,
        connectCallback: ConnectCallback2
    ) {

    }

    /**
     * Builds a listener that resumes the continuation with the matching Result. A report is
     * ignored once the tag has no registered job or connector, and the isActive check keeps a late
     * or repeated report from resuming the continuation twice.
     */
    private fun WifiConnectListener(
        tag: String,
        continuation: CancellableContinuation<Result>
    ): ConnectCallback2 {
        return object : ConnectCallback2 {
            override fun onSuccess() {
                AppLogger.infoTag("WifiConnectHelp", "===> onWifiConnected")
                if (!isConnecting(tag)) return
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

    /**
     * Resumes the Unit continuation when run; runs after it has completed or been cancelled are
     * skipped by the isActive check.
     */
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

    /**
     * Forwards an error or a Boolean value into a continuation without an isActive check, so
     * whoever wires these adapters has to invoke at most one of them, once.
     */
    private fun ThrowableResultCallback(
        continuation: CancellableContinuation<Boolean>
    ): (Throwable)-> Unit {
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

    /**
     * Cancellation handler that ends the tag's attempt by removing its job entry and cancelling
     * its connector; the Throwable is ignored.
     */
    private fun CancelConnectCallback(
        tag: String
    ): (Throwable) -> Unit {
        return { clearConnector(tag) }
    }


    /**
     * Reads the device's SSID from the device record and the Wi-Fi password from the separate
     * device-info record; it throws when the device is unknown or has no SSID. connectWifiNoBle
     * calls it on IO since both reads query the database.
     */
    fun fetchWifiCredentials(deviceId: String): Pair<String, String> {
        val device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId)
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

    /**
     * Returns null only when the device is not in the database; otherwise it reuses the model
     * BleDeviceManager already holds for this id, or adds the stored device to get one.
     */
    fun fetchBleDeviceModel(deviceId: String): BleDeviceModel? {
        val device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId) ?: return null

        var deviceModel = BleDeviceManager.getInstance().getDeviceModel(deviceId)
        if (deviceModel == null) {
            deviceModel = BleDeviceManager.getInstance().addDevice(device)
        }
        return deviceModel
    }

    /**
     * Non-throwing counterpart of findDashCam: a missing or non-DashCam plugin yields null instead
     * of an exception.
     */
    fun fetchDashCam(activity: Activity?, deviceId: String): DashCam? {
        val plugin = DashCamUtils.getPluginByDeviceId(activity, deviceId)
        return if (plugin is DashCam) plugin else null
    }

    class NoOpThrowableHandler2 : (Throwable) -> Unit {
        override fun invoke(p1: Throwable) {
        }
    }

    /**
     * Error handler that closes the channel popup; an exception while dismissing is logged and
     * swallowed so the error path itself does not throw.
     */
    class DismissPopupOnError(private val popup: ChannelSelectorPopup) : (Throwable) -> Unit {
        override fun invoke(t: Throwable) {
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

    /**
     * BLE reply handler for queryWifiInfo. A reply without systemSetting.wifiSsidPasswdInfo,
     * including a null packet, fails the continuation, so the caller's suspension throws and
     * connectViaBle reports onFailure.
     */
    class WifiInfoBleCallback(
        private val continuation: CancellableContinuation<SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo>,
        type: Int,
        id: Int
    ) : DashcamPacketCallback(type, id) {
        override fun onSuccess(packet: DashcamProtos.DashcamPacket?) {
            val wifiInfo = packet?.systemSetting?.wifiSsidPasswdInfo
            if (wifiInfo != null) {
                Log.i("WifiConnectHelp", "getWifiInfoByBle success")
                continuation.resumeWith(kotlin.Result.success(wifiInfo))
            } else {
                continuation.resumeWith(kotlin.Result.failure(Exception("wifi info is empty")))
            }
        }

        override fun onFailure(code: Int, packet: DashcamProtos.DashcamPacket) {
            Log.e("WifiConnectHelp", "getWifiInfoByBle fail: code=$code")
            continuation.resumeWith(kotlin.Result.failure(Exception("get wifi info failed: $code")))
        }
    }

    /**
     * Deletes the local record and triggers a refresh on any response, including false or null; a
     * failure response leaves the record in place.
     */
    class DeleteDeviceCallback(
        private val activity: CustomActivity,
        private val device: DBDevice
    ) : ResponseCallback2<Boolean> {
        override fun onResponse(response: Boolean?) {
            DeviceDatabase.getInstance(activity).deleteDevice(device.deviceId)
            DashCamUtils.sendAutoRefresh(activity)
        }

        override fun onFailure(code: Int, msg: String?) {
        }
    }

    /**
     * Completes enableWifiOverBle: any success packet, even null, resumes it, and a failure code
     * throws out of the suspension with the code in its message.
     */
    class OpenWifiBleCallback(
        private val continuation: CancellableContinuation<Unit>,
        type: Int,
        id: Int
    ) : DashcamPacketCallback(type, id) {
        override fun onSuccess(packet: DashcamProtos.DashcamPacket?) {
            continuation.resumeWith(kotlin.Result.success(Unit))
        }

        override fun onFailure(code: Int, packet: DashcamProtos.DashcamPacket) {
            Log.e("WifiConnectHelp", "openWifi fail: code=$code")
            continuation.resumeWith(kotlin.Result.failure(Exception("openWifi failed: $code")))
        }
    }

    /**
     * Handles the result of a request to turn Wi-Fi on. When it is true and the activity is not
     * finishing, the connection is started in the activity's lifecycleScope and the continuation
     * is left alone; otherwise the callback gets onFailure and the continuation resumes normally.
     * The cast throws for anything that is not a Boolean.
     */
    class OpenWifiPermissionCallback<T>(
        private val activity: CustomActivity,
        private val callback: ConnectCallback2,
        private val continuation: CancellableContinuation<Unit>,
        private val deviceId: String
    ) : Consumer2<T> {
        override fun accept(t: T) {
            val result = t as Boolean
            if (result && !activity.isFinishing) {
                activity.lifecycleScope.launch {
                    connectWifiNoBle(deviceId, callback)
                }
            } else {
                callback.onFailure("Failed to open WiFi")
                continuation.resumeWith(kotlin.Result.success(Unit))
            }
        }
    }

    /**
     * Resumes with true only when the value is true and the activity is not finishing; true on a
     * finishing activity gives false.
     */
    class ActivityAliveConsumer<T>(
        private val activity: CustomActivity,
        private val continuation: CancellableContinuation<Boolean>
    ) : Consumer2<T> {
        override fun accept(t: T) {
            val result = t as Boolean
            if (result == true && !activity.isFinishing) {
                continuation.resumeWith(kotlin.Result.success(true))
            } else {
                continuation.resumeWith(kotlin.Result.success(false))
            }
        }
    }

    /**
     * Wraps a Kotlin lambda as a Consumer2.
     */
    class FunctionConsumer<T>(private val function: (T) -> Unit) : Consumer2<T> {
        override fun accept(t: T) {
            function(t)
        }
    }



    private const val TAG = "WifiConnectHelp"
    /**
     * Running attempt per device id. A job is registered before it starts so awaitWifiConnect can
     * compare itself with this entry; cancelConnection removes and cancels it, while
     * clearConnector only removes it because it can run inside that job.
     */
    private val connectJobs = ConcurrentHashMap<String, Job>()
    /**
     * WifiConnector currently working for a device id; connectWifi adds it, and result handling,
     * cancelConnection and clearConnector remove and cancel it.
     */
    private val wifiConnectors = ConcurrentHashMap<String, WifiConnector>()

    fun connectDevice(deviceId: String, callback: (() -> Unit)? = null) {

        var listener: ResultCallback<CustomActivity?, Lifecycle.State>? = null
        // Captures deviceId and callback and forwards each resumed-state notification to
        // connectWhenResumed; the listener is removed again before connectDevice returns.
        listener = ResultCallback { activity, state ->
            connectWhenResumed(deviceId, callback, activity, state)
        }
        ActivityManager.getInstance()
            .addLifecycleListener(Lifecycle.State.RESUMED, listener)
        ActivityManager.getInstance().removeLifecycleListener(Lifecycle.State.RESUMED, listener)
    }

    private fun connectWhenResumed(
        deviceId: String,
        callback: (() -> Unit)?,
        activity: CustomActivity?,
        state: Lifecycle.State?
    ) {
        // Stops any pending auto-refresh; with the phone's Wi-Fi off, a dialog is shown instead of
        // connecting. A BLE camera the phone is not already joined to needs Bluetooth permissions
        // first; the other paths go straight to the location permission check, which runs
        // callback.
        DashCamUtils.disposeRefreshSubscription()
        if (!NetworkUtils.isWifiEnabled(activity)) {
            showWifiSwitchOffDialog(activity)
            return
        }
        val plugin: IPlatformPlugin? = DashCamUtils.getPluginByDeviceId(activity, deviceId)
        if (plugin is DashCam && (plugin as DashCam).supportBLE()) {
            if (!isOnDeviceWifi(activity, deviceId)) {
                SystemUtils.requestBluetoothPermissions(activity, null
                ) { connectAfterPrompt(activity, deviceId, callback) }
                return
            }
        }
        checkPermissionsAndConnect(activity, deviceId, callback)
    }

    private fun connectAfterPrompt(
        activity: CustomActivity?,
        deviceId: String,
        callback: (() -> Unit)?
    ) {
        // Continues to the location permission check once the Bluetooth permission request calls
        // back.
        checkPermissionsAndConnect(activity, deviceId, callback)
    }

    fun connectDeviceWithCallback(deviceId: String, callback: ConnectCallback2) {
        // The lambda runs only after the permission flow calls back; because the granted, denied
        // and location-service callbacks all invoke it, the connection is launched in each of
        // those cases.
        connectDevice(deviceId)
        { launchConnect(deviceId, callback) }
    }

    private fun launchConnect(deviceId: String, callback: ConnectCallback2) {
        // Uses whichever activity is resumed right now and returns without any callback when there
        // is none. The work runs in that activity's lifecycleScope, and the global connect keys
        // are set from the database record to match the path chosen below.
        val activity = ActivityManager.getInstance().resumedActivityRef.get() as CustomActivity? ?: return
        activity.lifecycleScope.launch {
            if (!isWifiReady(activity)) return@launch
            val dashcam = findDashCam(activity, deviceId)
            DeviceDatabase.getInstance(activity).getDeviceById(deviceId)?.let { updateConnectKeys(dashcam, it) }
            if (dashcam.supportBLE()) connectViaBle(deviceId, dashcam, callback)
            else connectViaWifi(activity, deviceId, callback)
        }
    }



    /**
     * 在协程中等待 BLE 连接成功，返回是否连接上
     */

    @SuppressLint("CheckResult")
    private suspend fun waitForBleConnection(device: BleDeviceModel): Boolean =
        suspendCancellableCoroutine { cont ->
            Observable.create(
                ConnectionWaiter(
                    device,
                    0,
                    0,
                    15000L
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { cont.resume(it) },
                    { t -> cont.resumeWithException(t) }
                )
        }


    /**
     * 通过蓝牙连接设备的WiFi
     */
    private suspend fun connectViaBle(deviceId: String, dashCam: DashCam, callback: ConnectCallback2) {
        try {
            AppLogger.debugTag(TAG, "===> connectViaBle start")
            val device = findBleDevice(deviceId)
                ?: throw Exception("BLE device not found")
            // False ends the attempt with onFailure; an error from the waiter throws and is
            // reported by the catch below.
            val bleConnected = waitForBleConnection(device)
            if (!bleConnected) {
                withContext(Dispatchers.Main) {
                    callback.onFailure("BLE connect failed")
                }
                return
            }
            // Reads SSID, password and channel flag from the camera; an empty or failed reply
            // throws.
            val wifiInfo = queryWifiInfo(device)
            delay(300)
            AppLogger.debugTag(TAG, "===> support 5g:${dashCam.support5G()} wifiChannelFlag: ${wifiInfo.wifiChannelFlag}")
            // A 5G-capable camera whose wifiChannelFlag is false first shows a channel selector
            // and waits for the choice; otherwise the camera is told over BLE to turn its Wi-Fi
            // on.
            if (dashCam.support5G() && !wifiInfo.wifiChannelFlag) {
                confirmWifiSwitch(deviceId)
            } else {
                AppLogger.debugTag(TAG, "===> 发送打开wifi指令")
                enableWifiOverBle(device)
            }
            // Returns without any report unless the device still has a registered job or
            // connector.
            connectWifi(deviceId, wifiInfo.ssid, wifiInfo.passwd, callback)
        } catch (e: Exception) {
            AppLogger.errorTag(TAG, "connectViaBle error", e)
            withContext(Dispatchers.Main) {
                callback.onFailure(e.message ?: e.toString())
            }
        }
    }


    /**
     * 通过WiFi连接设备
     */
    private suspend fun connectViaWifi(activity: CustomActivity,
                                       deviceId: String,
                                       callback: ConnectCallback2) {
        try {
            // With Wi-Fi off, Android 10 and newer go straight to connectWifiNoBle, while older
            // versions first ask WifiBinder to turn Wi-Fi on; with Wi-Fi on both use
            // connectWifiNoBle.
            if (!AppWifiManager.getInstance(BaseApplication.getAppContext()).isWifiEnabled()) {
                if (Build.VERSION.SDK_INT >= 29) {
                    connectWifiNoBle(deviceId, callback)
                } else {
                    connectWifiViaManager(activity, deviceId, callback)
                }
            } else {
                connectWifiNoBle(deviceId, callback)
            }
        } catch (e: Exception) {
            AppLogger.errorTag(TAG, "connectViaWifi error", e)
            withContext(Dispatchers.Main) {
                callback.onFailure(e.message ?: e.toString())
            }
        }
    }


    /**
     * 连接设备的WiFi
     */
    private fun connectWifi(deviceId: String, ssid: String, password: String, callback: ConnectCallback2) {
        // Returns silently, with no callback, when no attempt is registered for the device.
        if (!isConnecting(deviceId)) return
        val context = BaseApplication.getAppContext()
        val productId: String = DashCamUtils.getDeviceIdentifierOf(deviceId)
        // Already joined to the camera's network: reports success and ends the attempt without
        // creating a connector.
        if (NetworkUtils.isConnectedToWifi(context, productId, ssid)) {
            callback.onSuccess()
            clearConnector(deviceId)
            return
        }
        // Android 10 on a HUAWEI phone ends with onFailure before any connector is made.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q &&
            "HUAWEI".equals(Build.MANUFACTURER, ignoreCase = true)
        ) {
            callback.onFailure("Android 10 Huawei not supported")
            clearConnector(deviceId)
            return
        }
        // The connector's result goes to onWifiConnectResult, which checks the phone's actual
        // network again instead of trusting the reported success.
        val connector = WifiConnector(AppWifiManager.getInstance(BaseApplication.getAppContext())) { success, code ->
            onWifiConnectResult(deviceId, ssid, callback, success, code)
        }
        wifiConnectors[deviceId] = connector
        val ssidList = ArrayList<String>()
        ssidList.add(ssid)
        // also try the same SSID on the other band
        if (ssid.contains("_2.4G_")) {
            // For example "Cam_2.4G_01" also adds "Cam_5G_01", and "Cam_5G_01" adds "Cam_2.4G_01";
            // an SSID with neither marker is tried alone.
            ssidList.add(ssid.replace("_2.4G_", "_5G_"))
        } else if (ssid.contains("_5G_")) {
            ssidList.add(ssid.replace("_5G_", "_2.4G_"))
        }
        AppLogger.debugTag(TAG, "wifi ssid $ssid")
        // Checked again after registering: a concurrent cancelConnection or clearConnector may
        // have removed the entry, in which case both the stored and the new connector are
        // cancelled and nothing starts.
        if (!isConnecting(deviceId)) {
            wifiConnectors.remove(deviceId)?.cancel()
            connector.cancel()
            return
        }
        connector.connectTargets(ssidList, password, 15000)
    }

    private fun onWifiConnectResult(
        deviceId: String,
        ssid: String,
        callback: ConnectCallback2,
        success: Boolean?,
        errorCode: Int?
    ) {
        // The outcome rests on the actual network, not on success: if the phone is on the camera's
        // SSID, the result is success even when the connector reported failure. Otherwise only
        // errorCode 4 gives onManualConnect; null or any other code, such as 7, gives
        // onFailure("WiFi connect failed: code=7"). Every branch clears the registration, so a
        // second report is dropped by the isConnecting check.
        AppLogger.debugTag(TAG, "===> 连接回调成功 $success")
        if (!isConnecting(deviceId)) {
            clearConnector(deviceId)
            return
        }
        val context = BaseApplication.getAppContext()
        val productId = DashCamUtils.getDeviceIdentifierOf(deviceId)
        if (NetworkUtils.isConnectedToWifi(context, productId, ssid)) {
            AppLogger.debugTag(TAG, "===> 连接设备wifi成功 开始回调")
            callback.onSuccess()
            clearConnector(deviceId)
            return
        }
        if (errorCode == null || errorCode != 4) {
            AppLogger.debugTag(TAG, "===> 连接设备wifierror 开始回调")
            callback.onFailure("WiFi connect failed: code=$errorCode")
            clearConnector(deviceId)
        } else {
            AppLogger.debugTag(TAG, "===> 连接设备wifierror onNeedManualConnect")
            callback.onManualConnect()
            clearConnector(deviceId)
        }
    }

    private suspend fun awaitWifiConnect(deviceId: String, ssid: String, password: String): Result {
        // Taken before suspending so the check and the cancellation handler below can tell whether
        // this attempt is still the registered one; a manual-connect report resumes with Loading,
        // which callers here count as not successful.
        val attempt = coroutineContext[Job]
        return suspendCancellableCoroutine { cont ->
            val connectListener = object : ConnectCallback2 {
                override fun onSuccess() {
                    if (cont.isActive) cont.resume(Result.Success)
                }

                override fun onManualConnect() {
                    if (cont.isActive) cont.resume(Result.Loading)
                }

                override fun onFailure(message: String) {
                    if (cont.isActive) cont.resume(Result.Failed(message))
                }
            }
            AppLogger.errorTag(TAG, "===> 开始连接 ssid：$ssid deviceId:$deviceId")
            // An attempt cancelled before it got here (a newer one may be registered) connects
            // nothing: cancellation only takes effect at this suspension.
            if (connectJobs[deviceId] == attempt) {
                connectWifi(deviceId, ssid, password, connectListener)
            }
            // Cancelling the waiting job also removes and cancels the device's WifiConnector, unless
            // cancelConnection has already dropped this attempt (a newer one may be registered).
            cont.invokeOnCancellation { if (connectJobs[deviceId] == attempt) clearConnector(deviceId) }
        }
    }

    private suspend fun connectWifiNoBle(deviceId: String, callback: ConnectCallback2) {
        // Loads the stored credentials on IO; an unknown device or missing SSID throws from
        // fetchWifiCredentials before any connection starts.
        val result = withContext(Dispatchers.IO) {
            fetchWifiCredentials(deviceId)
        }
        val ssid = result.first
        val password = result.second
        connectWifi(deviceId, ssid, password, callback)
    }

    private fun connectLocalDevice(activity: CustomActivity?, deviceId: String) {
        // Reached for an id that is not a valid MAC, and removes the device: a record marked local
        // is deleted at once, while any other record goes to DeleteDeviceService, whose lambda
        // deletes the local record and refreshes. An empty id or unknown record does nothing.
        if (TextUtils.isEmpty(deviceId)) return

        val device = DeviceDatabase.getInstance(activity)
            .getDeviceById(deviceId)
            ?: return

        if (device.localData != null && device.localData) {
            DeviceDatabase.getInstance(activity).deleteDevice(device.deviceId)
            DashCamUtils.sendAutoRefresh(activity)
        } else {
            val service = DeleteDeviceService(BaseApplication.fromContext(activity)) {
                DeviceDatabase.getInstance(activity).deleteDevice(device.deviceId)
                DashCamUtils.sendAutoRefresh(activity)
            }
            service.deleteDevice(device)
        }
    }

    private suspend fun isWifiReady(activity: CustomActivity): Boolean {
        // True at once when Wi-Fi is on, and on Android 10 and newer even when it is off; older
        // versions ask WifiBinder to turn it on, and the answer counts only if the activity is not
        // finishing by then.
        if (AppWifiManager.getInstance(BaseApplication.getAppContext()).isWifiEnabled()) return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true
        return suspendCancellableCoroutine { cont ->
            val wifiBinder = WifiBinder(
                AppWifiManager.getInstance(BaseApplication.getAppContext()),
                Consumer2<Boolean> { enabled ->
                    if (cont.isActive) cont.resume(enabled == true && !activity.isFinishing)
                }
            )
            wifiBinder.start()
        }
    }

    private suspend fun findBleDevice(deviceId: String): BleDeviceModel? =
        withContext(Dispatchers.IO) { fetchBleDeviceModel(deviceId) }

    /**
     * Runs the lookup on IO; the cast throws if the plugin is null or not a DashCam.
     */
    private suspend fun findDashCam(activity: Activity?, deviceId: String): DashCam =
        withContext(Dispatchers.IO) { DashCamUtils.getPluginByDeviceId(activity, deviceId) as DashCam }

    private suspend fun queryWifiInfo(device: BleDeviceModel): SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo =
        suspendCancellableCoroutine { cont ->
            val requestPacket = DashcamProtos.DashcamPacket()
            // Sends a request over the device's BLE client and suspends until WifiInfoBleCallback
            // resumes with the camera's Wi-Fi settings; the same type and id are handed to the
            // callback.
            requestPacket.type = 4
            requestPacket.id = 2
            val requestBytes = MessageNano.toByteArray(requestPacket)
            val type = requestPacket.type
            val id = requestPacket.id
            device.bleClient.send(
                2,
                requestBytes,
                true,
                WifiInfoBleCallback(cont, type, id)
            )
        }

    private fun isOnDeviceWifi(activity: CustomActivity?, deviceId: String): Boolean {
        val productId = DashCamUtils.getDeviceIdentifierOf(deviceId)
        val device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId)
        val wifiManager = AppWifiManager.getInstance(activity)
        // True only when the phone's Wi-Fi is on and it is connected to the network of this
        // device's stored SSID.
        return wifiManager.isWifiEnabled() &&
                NetworkUtils.isConnectedToWifi(activity, productId, device.ssid)
    }

    private fun isConnecting(deviceId: String): Boolean {
        // An attempt is live while either map holds the id; callbacks and connectWifi check this
        // to drop work for cancelled or finished attempts.
        val active = connectJobs.containsKey(deviceId) || wifiConnectors.containsKey(deviceId)
        AppLogger.debugTag(TAG, "isActive:$active")
        return active
    }

    private fun clearConnector(deviceId: String) {
        // Only removes the job entry, without cancelling it, so this can run inside that job (as
        // in connectDeviceWifi's finally); the connector is cancelled.
        connectJobs.remove(deviceId)
        wifiConnectors.remove(deviceId)?.cancel()
    }

    private suspend fun enableWifiOverBle(device: BleDeviceModel) =
        suspendCancellableCoroutine<Unit> { cont ->
            val requestPacket = DashcamProtos.DashcamPacket()
            // Tells the camera over BLE to turn its Wi-Fi on and suspends until
            // OpenWifiBleCallback reports; a failure code throws. The empty cancellation handler
            // leaves the BLE request as it is.
            requestPacket.type = 4
            requestPacket.id = 1
            val setting = SystemSettingProtos.SystemSetting()
            setting.setWifiOnoff(true)
            requestPacket.setSystemSetting(setting)
            val requestBytes = MessageNano.toByteArray(requestPacket)
            val type = requestPacket.type
            val id = requestPacket.id
            device.bleClient.send(
                2,
                requestBytes,
                false,
                OpenWifiBleCallback(cont, type, id)
            )
            cont.invokeOnCancellation { }
        }

    private suspend fun connectWifiViaManager(activity: CustomActivity, deviceId: String, callback: ConnectCallback2) =
        suspendCancellableCoroutine<Unit> { cont ->
            WifiBinder(AppWifiManager.getInstance(BaseApplication.getAppContext()),
                Consumer2<Boolean> { enabled ->
                    if (enabled == true && isConnecting(deviceId)) {
                        activity.lifecycleScope.launch { connectWifiNoBle(deviceId, callback) }
                    } else {
                        callback.onManualConnect()
                    }
                    if (cont.isActive) cont.resume(Unit)
                }
            ).start()
            cont.invokeOnCancellation { }
        }

    private suspend fun confirmWifiSwitch(deviceId: String) = suspendCancellableCoroutine<Unit> { cont ->
        val activity = ActivityManager.getInstance().resumedActivityRef.get() as CustomActivity?
        val popup = ChannelSelectorPopup(
            activity,
            true,
            deviceId
        ) { if (cont.isActive) cont.resume(Unit) }
        cont.invokeOnCancellation { popup.dismiss() }
    }

    private fun showWifiSwitchOffDialog(activity: CustomActivity?) {
        if (activity == null) return
        // Tells the user the phone's WLAN is off; the right button opens the system Wi-Fi
        // settings, and the left one has no listener.
        val dialog = MessageDialog(activity)
        dialog.setDialogTitle(
            activity.getString(R.string.base_cant_connect_phone_switch_off, activity.getString(
                R.string.base_wlan
            ))
        )
        dialog.setMessage(
            activity.getString(
                R.string.base_cant_connect_phone_switch_off_des,
                activity.getString(R.string.base_wlan)
            )
        )
        dialog.setLeftButton(activity.getString(R.string.cancel), null)
        dialog.setRightButton(
            activity.getString(R.string.setting)
        ) { openWifiSettings(activity, it) }
        dialog.show()
    }

    private fun openWifiSettings(activity: CustomActivity, v: View) {
        SystemUtils.openWifiSettings(activity)
    }

    fun disconnectDevice(deviceId: String) {
        // Ends the device's attempt and unregisters AppWifiManager's network callback, which is
        // not tied to any device id.
        cancelConnection(deviceId)
        AppWifiManager.getInstance(BaseApplication.getAppContext()).unregisterNetworkCallback()
    }

    fun cancelConnection(deviceId: String){
        // Has to run before a new attempt is registered: it cancels the running job if still
        // active and cancels the connector, so their later callbacks fail the isConnecting check.
        connectJobs.remove(deviceId)?.takeIf { it.isActive }?.cancel()
        wifiConnectors.remove(deviceId)?.cancel()
    }

    private fun checkPermissionsAndConnect(activity: CustomActivity?, deviceId: String, callback: (() -> Unit)? = null) {
        // An id that is not a valid MAC is removed rather than connected. Below Android 8.1 (API
        // 27) both location permissions are requested and either result runs callback; from 8.1
        // on, location permission and service are requested and only the service callback runs it.
        if (DashCamUtils.isInvalidMac(deviceId)) {
            connectLocalDevice(activity, deviceId)
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            activity?.checkAndRequestPermissions(
                activity.getString(R.string.loaction_permission_to_connect),
                { runGrantedCallback(callback) },
                { runDeniedCallback(callback) },
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            activity?.requestLocationPermissions(
                activity.getString(R.string.loaction_permission_to_connect),
                activity.getString(R.string.may_no_location_permission_or_service),
                activity.getString(R.string.loaction_service_to_connect),
                { runServiceCallback(callback) }, null
            )
        }
    }

    private fun runGrantedCallback(callback: (() -> Unit)?) {
        callback?.invoke()
    }

    private fun runDeniedCallback(callback: (() -> Unit)?) {
        callback?.invoke()
    }

    private fun runServiceCallback(callback: (() -> Unit)?) {
        callback?.invoke()
    }


    /**
     * 直接连接Wi-Fi（不走蓝牙）
     */
    fun startWifiConnect(
        activity: CustomActivity,
        deviceId: String,
        ssid: String,
        password: String,
        listener: Consumer2<Boolean?>
    ) {
        cancelConnection(deviceId)
        // Started lazily in the activity's lifecycleScope and registered before it starts, as in
        // connectDeviceWifi.
        val job = activity.lifecycleScope.launch(start = CoroutineStart.LAZY) {
            val result = awaitWifiConnect(deviceId, ssid, password)
            // Manual connect (Loading) and failure both give false; when the job is cancelled the
            // listener is not called.
            listener.accept(result is Result.Success)
        }
        connectJobs[deviceId] = job
        // A job launched in an already cancelled lifecycleScope is cancelled on creation, so it is
        // not started.
        if (!job.isCancelled) {
            job.start()
        }
    }

    fun updateConnectKeys(dashcam: DashCam, dBDevice: DBDevice) {
        // Sets the global connect keys on MainActivity for the chosen path: a BLE camera uses the
        // stored Wi-Fi public key and no connect key, any other camera the stored connect key and
        // no public key.
        if (dashcam.supportBLE()) {
            MainActivity.connectKey = null
            MainActivity.wifiPublicKey = dBDevice.wifiPublicKey
        } else {
            MainActivity.connectKey = dBDevice.connectKey
            MainActivity.wifiPublicKey = null
        }
    }
}
