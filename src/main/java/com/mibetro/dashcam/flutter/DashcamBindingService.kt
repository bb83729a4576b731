/*
 * Serves Flutter method calls with native dashcam work: opening bind, guide and home screens,
 * reading Wi-Fi state, connecting and authenticating BLE devices, offline challenge
 * authentication, device database reads and writes, video editing and system intents. Every public
 * entry takes a MethodResult and replies through it, either at once or later from a BLE, network
 * or coroutine callback. The shared state is a main-thread supervisor scope, the job of the
 * current BLE auth request, one DashcamBleDevice session tied to a MAC address, and a lazily built
 * scan coordinator. Events sent back to Flutter, such as a BLE disconnect, go out through
 * channel.invokeMethod.
 */
package com.mibetro.dashcam.flutter

import android.bluetooth.BluetoothGatt
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import androidx.core.net.toUri
import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.ble.BleConstants
import com.mibetro.dashcam.ble.BleDeviceManager
import com.mibetro.dashcam.ble.BleDeviceModel
import com.mibetro.dashcam.ble.ConnectionStateListener
import com.mibetro.dashcam.ble.DashcamBleDevice
import com.mibetro.dashcam.flutter.helper.BleScanCoordinator
import com.mibetro.dashcam.manager.BackgroundCheckManager
import com.mibetro.dashcam.manager.DashCamRegistry
import com.mibetro.dashcam.manager.DeviceDatabase
import com.mibetro.dashcam.model.AuthChallengeResponse
import com.mibetro.dashcam.model.BleConnectResultToFlutter
import com.mibetro.dashcam.model.BleScanResultToFlutter
import com.mibetro.dashcam.model.ChallengeAuth
import com.mibetro.dashcam.model.ChallengeAuthResultToFlutter
import com.mibetro.dashcam.model.DbDeviceBean
import com.mibetro.dashcam.model.DeviceTypeModule
import com.mibetro.dashcam.model.DeviceTypeModuleWrap
import com.mibetro.dashcam.model.JumpNativeHomeBean
import com.mibetro.dashcam.model.OfflineDeviceAuthReq
import com.mibetro.dashcam.model.OfflineDeviceAuthResult
import com.mibetro.dashcam.protobuf.nano.AuthenticationProtos
import com.mibetro.dashcam.ui.activity.bind.BindActivity
import com.mibetro.dashcam.ui.activity.bind.ble.BleBindActivity
import com.mibetro.dashcam.ui.activity.firstguide.DeviceGuideActivity
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.dashcam.utils.JsonUtils
import com.mibetro.dashcam.utils.VideoUtils
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.bus.LiveDataBus
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.ui.route.IConfigProvide
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.NetworkUtils
import com.mibetro.midrive.base.utils.RouterUtils
import com.google.gson.Gson
import com.xiaomi.miot.core.bluetooth.BluetoothManager
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import offlinedevice.ChallengeAuthService
import offlinedevice.DeviceStatisticsService
import analytics.AppConstants
import com.idlefish.flutterboost.containers.FlutterContainerManager
import com.mibetro.midrive.app.flutter.bridge.MethodResult
import com.mibetro.midrive.app.flutter.bridge.BridgeChannel
import callback.ResponseCallback2
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

/**
 * context may be any Context, not only an Activity, which is why every activity start below adds
 * FLAG_ACTIVITY_NEW_TASK.
 */
class DashcamBindingService(private val context: Context,
                            private val channel: BridgeChannel,
                            private val dashcamBridge: DashcamBridge) {

    /**
     * SupervisorJob keeps one failed child, such as a video job, from cancelling the others. IO
     * children switch back with withContext(Dispatchers.Main) so that every MethodResult reply
     * happens on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Lazy, so the BleScanCoordinator is only built on the first dispatchToHelper or replyHelperResult
     * call.
     */
    private val helper by lazy {
        BleScanCoordinator(context, channel, scope)
    }
    /**
     * Holds only the coroutine started by connectBleConnectAuth, so a new auth request can cancel
     * the previous one before it launches.
     */
    private var job: Job? = null

    /**
     * One BLE session per MAC address; connectBle clears and replaces it when the target address
     * changes.
     */
    private var apiCall: DashcamBleDevice? = null
    private var authInfo: AuthenticationProtos.AuthInfo? = null

    companion object {
        /**
         * Sends disConnectBlePeripheralN2F with a JSON body keyed bleMac. It lives in the
         * companion, so the listeners in connectAndAuth call it with the channel they are given.
         */
        private fun notifyDisconnect(macAddress: String, channel: BridgeChannel) {
            AppLogger.debug("蓝牙断开，通知 Flutter macAddress: $macAddress")
            channel.invokeMethod("disConnectBlePeripheralN2F", JsonUtils.toJson(mapOf("bleMac" to macAddress)))
        }
    }

    /**
     * Looks up the registered dashcam by type and module, using 0 for either when it is missing or
     * not an Int, and lets that dashcam run its own add flow. With no match it shows a toast
     * through the optional provider instead. No reply is sent.
     */
    fun addDevice(arguments: Map<String, Any>, provide: IConfigProvide?) {
        val category = arguments["category"]
        val type = arguments["type"] as? Int;
        val module = arguments["module"] as? Int;
        val registry = DashCamRegistry.getInstance(BaseApplication.getAppContext())
        val cam = registry.findByTypeAndModule(type ?: 0, module ?: 0)
        if (cam != null) {
            cam.addDevice(BaseApplication.getAppContext(), type ?: 0, module ?: 0)
        } else {
            provide?.showToast(context, type ?: 0, module ?: 0)
            AppLogger.debug("===> type:" + type + " module:" + module)
        }
    }

    /**
     * Replaces any earlier auth info; passing null clears it.
     */
    fun setAuthInfoValue(authInfo: AuthenticationProtos.AuthInfo?) {
        this.authInfo = authInfo
    }

    /**
     * Removes one pair of surrounding double quotes, the form in which Android returns SSIDs for
     * UTF-8 names. For example, Home wrapped in quotes becomes Home, while an unquoted value or
     * one quoted on a single side comes back unchanged.
     */
    fun stripSsidQuotes(ssid: String): String {
        return if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid.substring(1, ssid.length - 1)
        } else ssid
    }

    /**
     * Stops background monitoring, unbinds the process from Wi-Fi and then refreshes the Wi-Fi
     * binding, in that order.
     */
    fun clearConnections() {
        BackgroundCheckManager.getInstance(context).stopMonitoring()
        NetworkUtils.unbindProcessFromWifi(context)
        DashCamUtils.refreshWifiBinding(context.applicationContext)
    }

    /**
     * When disConnectWifi is true, connections are torn down before the Flutter container with
     * that id is removed. The reply is null whatever the removal returned, and a null result means
     * the caller wants no reply.
     */
    fun removeContainer(uniqueId: String?, disConnectWifi: Boolean? = false, result: MethodResult?) {
        AppLogger.debug("===> removeContainer start disConnectWifi：" + disConnectWifi + " uniqueId:" + uniqueId)
        if (disConnectWifi == true) {
            clearConnections()
        }
        val disInitContainer = FlutterContainerManager.instance().removeContainer(uniqueId)
        AppLogger.debug("===> removeContainer result:" + disInitContainer)
        result?.success(null)
    }

    /**
     * With disConnectWifi true, clearConnections runs once here and again inside removeContainer
     * for each id, because the flag is passed on. Each per-id call gets a null result, so Flutter
     * receives a single reply after all ids are done. A null list just replies null.
     */
    fun removeContainerList(uniqueIdList: List<String>?, disConnectWifi: Boolean? = false, result: MethodResult?) {
        AppLogger.debug("removeContainerList ===> disConnectWifi:" + disConnectWifi)
        if (disConnectWifi == true) {
            clearConnections()
        }
        uniqueIdList?.forEach {
            removeContainer(it, disConnectWifi, null)
        }
        result?.success(null)
    }

    /**
     * Replies a JSON object with bssid, ssid and rssi when Wi-Fi is connected, or null otherwise.
     * If the connection info itself is null, bssid and rssi are null and ssid is empty.
     */
    fun getWifiInfo(result: MethodResult) {
        val hasConnectedWifi = NetworkUtils.hasConnectedWifi(context)
        if (hasConnectedWifi) {
            val info = NetworkUtils.getConnectionInfo(context)
            val ssid = stripSsidQuotes(info?.ssid ?: "")
            val wifiInfo = mapOf(
                "bssid" to info?.bssid,
                "ssid" to ssid,
                "rssi" to info?.rssi
            )
            result.success(JsonUtils.toJson(wifiInfo))
        } else {
            result.success(null)
        }
    }

    /**
     * Clears the current BLE session and asks the Bluetooth manager to disconnect the given MAC.
     * It replies null at once without waiting, and the outcome of the disconnect callback is
     * ignored.
     */
    fun disconnectBle(arguments: Map<String, Any>, result: MethodResult) {
        val bleDeviceInfo = JsonUtils.fromString<BleScanResultToFlutter.BleDeviceInfo>(arguments["info"] as String?, BleScanResultToFlutter.BleDeviceInfo::class.java)
        apiCall?.clear()
        BluetoothManager.get().disconnect(bleDeviceInfo.macAddress, object : BleResponse<Void> {
            override fun onResponse(data: Void?) {
            }

            override fun onFailed(code: Int) {
            }
        })
        result.success(null)
    }

    /**
     * Replies the provider's language tag, or null when no provider is given.
     */
    fun replyWithConfig(result: MethodResult, provide: IConfigProvide?) {
        result.success(provide?.getLanguageTag())
    }

    /**
     * Replies true only when the device database holds a device whose MAC equals the given Wi-Fi
     * BSSID.
     */
    fun checkWifiBound(arguments: Map<String, Any>, result: MethodResult) {
        val bssidString = arguments["wifiBssid"] as? String
        val type = arguments["type"] is Int;
        val module = arguments["module"] is Int;
        val dbdi = DeviceDatabase.getInstance(BaseApplication.getAppContext())
        val dbDevice = dbdi.getDeviceByMac(bssidString)
        result.success(dbDevice != null)
    }

    /**
     * Replies, as JSON of type and module, the first modulesJson entry whose registered dashcam
     * accepts wifiSsid, and null otherwise. A missing modulesJson replies null at once. Any
     * exception during parsing or matching is logged and also falls through to the null reply, so
     * Flutter always gets exactly one answer.
     */
    fun judgeNativeDevice(arguments: Map<String, Any>, result: MethodResult) {
        val registry = DashCamRegistry.getInstance(BaseApplication.getAppContext())
        try {
            val modulesJson = arguments["modulesJson"] as String?
                    ?: return result.success(null)

            val wifiSsid = arguments["wifiSsid"] as? String
            val wifiBssid = arguments["wifiBssid"] as? String

            val wrap = JsonUtils.fromString(modulesJson, DeviceTypeModuleWrap::class.java)

            // firstOrNull stops at the first match, so list order decides between several matching
            // modules.
            val matched = wrap.deviceModuleList?.firstOrNull { module ->
                registry.findByTypeAndModule(module.deviceType, module.deviceModule)
                    .compareWifiSSid(wifiSsid)
            }

            if (matched != null) {
                val json = JsonUtils.toJson(
                    DeviceTypeModule(matched.deviceType, matched.deviceModule)
                )
                result.success(json)
                return
            }
        } catch (e: Exception) {
            AppLogger.debug("===> judgeNativeDevice error ${e.message}")
        }

        result.success(null)
    }

    /**
     * Opens the BLE bind screen for the scanned device described in the deviceInfo JSON. It passes
     * type, model, channel (widened to Long), MAC, and the registry's plugin and category as
     * extras. With no deviceInfo nothing opens. In both cases the null reply goes out right after
     * the start request, not when binding ends.
     */
    fun startBleBind(arguments: Map<String, Any>, result: MethodResult) {
        val deviceInfo = arguments["deviceInfo"] as? String
        if (deviceInfo != null) {
            val bleDeviceInfo = JsonUtils.fromString(deviceInfo, BleScanResultToFlutter.BleDeviceInfo::class.java)
            val dashcam = DashCamRegistry.getInstance(context).findByDeviceType(DeviceType(bleDeviceInfo.deviceType, bleDeviceInfo.deviceModule))
            val intent = Intent(context, BleBindActivity::class.java)
            intent.putExtra("ble_device_type", bleDeviceInfo.deviceType)
            intent.putExtra("ble_device_model", bleDeviceInfo.deviceModule)
            intent.putExtra("ble_device_channel", bleDeviceInfo.deviceChannel.toLong())
            intent.putExtra("ble_device_mac", bleDeviceInfo.macAddress)
            intent.putExtra("plugin", dashcam.plugin)
            intent.putExtra("category", dashcam.dashCamCategory)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
        result.success(null)
    }

    /**
     * Converts the arguments map to JSON and back to fill a JumpNativeHomeBean. The device guide
     * opens only when the dashcam's guideWorkMode is 1 and guidemode is the string "1". For
     * example, guideWorkMode 1 with guidemode "0" opens the main activity for did instead.
     */
    fun jumpNativeHomePage(arguments: Map<String, Any>, result: MethodResult) {
        val jsonString = JsonUtils.toJson(arguments)
        val jumpNativeHomeBean = JsonUtils.fromString(jsonString, JumpNativeHomeBean::class.java)
        val guidemode = jumpNativeHomeBean?.guidemode
        AppLogger.debug("jumpNativeHomePage ===> guideMode:" + JsonUtils.toJson(jumpNativeHomeBean))
        val cam = DashCamRegistry.getInstance(context).findByTypeAndModule(jumpNativeHomeBean.type, jumpNativeHomeBean.module)
        if (cam.guideWorkMode == 1 && "1" == guidemode) {
            val findDeviceDB = DeviceDatabase.getInstance(context).getDeviceById(jumpNativeHomeBean.did)
            val bundle = Bundle()
            bundle.putString("plugin", cam.plugin)
            bundle.putString("device", com.alibaba.fastjson.JSON.toJSONString(findDeviceDB))
            DeviceGuideActivity.start(context, bundle)
        } else {
            DashCamUtils.startMainActivity(context, jumpNativeHomeBean.did)
        }
        result.success(null)
    }

    /**
     * Starts offline challenge authentication from arguments whose info field holds an
     * OfflineDeviceAuthReq as JSON. A failed parse or blank info replies a fail result with
     * errorNetwork at once. Otherwise the reply comes later from authCallback.
     */
    fun authOfflineDevice(arguments: Map<String, Any>, result: MethodResult) {
        val jsonString = JsonUtils.toJson(arguments)
        val fromString = JsonUtils.fromString(jsonString, OfflineDeviceAuthResult::class.java)
            ?: return result.success(buildFailResult("errorNetwork"))

        val infoJson = fromString.info
        if (infoJson.isBlank()) {
            return result.success(buildFailResult("errorNetwork"))
        }

        val offlineDeviceAuthReq = JsonUtils.fromString(infoJson, OfflineDeviceAuthReq::class.java)
            ?: return result.success(buildFailResult("errorNetwork"))

        // The device-switch request is sent only for type 87 and above; for example, type 86 sends
        // null in that position.
        val support3Wheel = fromString.type >= 87
        val callback = authCallback(result)
        val challengeAuthService = ChallengeAuthService(context, callback)
        challengeAuthService.challengeAuth(
            offlineDeviceAuthReq.btMac,
            offlineDeviceAuthReq.wifiMac,
            offlineDeviceAuthReq.wifiSsid,
            offlineDeviceAuthReq.deviceId,
            offlineDeviceAuthReq.challengeBody,
            if (support3Wheel) offlineDeviceAuthReq.deviceSwitchRequestDTO else null
        )
    }

    /**
     * Turns the challenge outcome into one JSON reply. A response yields success with the BT AES
     * key, Wi-Fi public key and challenge response body. A null response or a failure yields fail
     * with an error code string.
     */
    private fun authCallback(result: MethodResult): ResponseCallback2<AuthChallengeResponse> {
        return object : ResponseCallback2<AuthChallengeResponse> {
            override fun onFailure(code: Int, msg: String?) {
                // Any code other than the two listed, for example 500, reaches Flutter as
                // errorNetwork.
                val errorCodeString = when (code) {
                    503405 -> "bindDevTooMuch"   // 设备绑定数量过多
                    502006 -> "notWarehoused"    // 未入库
                    else -> "errorNetwork"                    // 网络错误
                }
                result.success(buildFailResult(errorCodeString))
            }

            override fun onResponse(appAuthResp: AuthChallengeResponse?) {
                if (appAuthResp == null) {
                    result.success(buildFailResult("errorNetwork"))
                    return
                }
                val authInfo =
                    ChallengeAuth(
                        appAuthResp.btAesKey,
                        appAuthResp.wifiPublicKey,
                        appAuthResp.challengeRespBody
                    )
                val flutterResult =
                    ChallengeAuthResultToFlutter(
                        authInfo,
                        "success",
                        null
                    )
                result.success(JsonUtils.toJson(flutterResult))
            }
        }
    }

    /**
     * Builds the JSON shape shared by every failure reply: null auth info, status fail and the
     * given error string.
     */
    private fun buildFailResult(error: String): String {
        return JsonUtils.toJson(
            ChallengeAuthResultToFlutter(
                null,
                "fail",
                error
            )
        )
    }

    /**
     * Returns the session from the latest connectBle, or null before any connectBle has run.
     */
    fun getApiCall(): DashcamBleDevice? {
        return apiCall
    }

    /**
     * Opens a mail composer addressed to email and replies true. It replies false when email is
     * null or blank, or when no app handles mailto. Because it starts from the application
     * context, NEW_TASK is required.
     */
    fun sendEmail(email: String?, result: MethodResult) {
        if (email.isNullOrBlank()) {
            return result.success(false)
        }

        return try {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                data = "mailto:$email".toUri()
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.applicationContext.startActivity(intent)
            result.success(true)
        } catch (_: ActivityNotFoundException) {
            result.success(false)
        }
    }

    /**
     * Opens the dialer prefilled with phone rather than placing the call, and replies true. It
     * replies false for a null number or when no dialer app exists. An empty string is not
     * rejected and opens the dialer with no number.
     */
    fun dialPhone(phone: String?, result: MethodResult) {
        if (phone == null) {
            result.success(false)
            return
        }

        val intent = Intent(Intent.ACTION_DIAL, "tel:$phone".toUri()).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.applicationContext.startActivity(intent)
            result.success(true)
        } catch (_: ActivityNotFoundException) {
            result.success(false)
        }
    }

    /**
     * Starts a BLE scan in the lazily built coordinator with these arguments and hands it the
     * result, so the coordinator sends the reply.
     */
    fun dispatchToHelper(arguments: Map<String, Any?>, result: MethodResult) {
        helper.startBleScan(arguments, result)
    }

    /**
     * Stops the scan started by dispatchToHelper; the arguments are ignored and the coordinator
     * sends the reply.
     */
    fun replyHelperResult(arguments: Map<String, Any?>, result: MethodResult) {
        helper.stopBleScan(result)
    }

    /**
     * Cancels the current auth job and then the scope's own SupervisorJob. After this the scope is
     * finished for good: coroutines launched later by connectBleConnectAuth or the video methods
     * are cancelled before their bodies run, so those calls never reply.
     */
    fun cancelJobs() {
        job?.cancel()
        scope.coroutineContext[Job]?.cancel()
    }

    /**
     * Connects GATT to the MAC in the info JSON. Once the connection responds, it runs onSetup on
     * the session and replies true; on failure it replies false. Missing info replies false at
     * once.
     */
    fun connectBle(arguments: Map<String, Any>, result: MethodResult) {
        val info = arguments["info"] as String?
                ?: return result.success(false)

        val bleDeviceInfo =
            JsonUtils.fromString(info, BleScanResultToFlutter.BleDeviceInfo::class.java)
        // Keeps one session per address. For example, a session for device A and a request for
        // device B clears A and builds a new session, while a repeat request for A reuses the
        // existing one.
        if (apiCall?.deviceAddress != bleDeviceInfo?.macAddress) {
            apiCall?.clear()
            apiCall = null
        }
        if (apiCall == null) {
            AppLogger.debug("===> connectBle new apiCall ")
            apiCall = DashcamBleDevice(bleDeviceInfo?.macAddress)
        }

        val manager = BluetoothManager.get()
        manager.connectBle(
            bleDeviceInfo.macAddress, false,
            BleConstants.CHARACTERISTIC_PAIRS, object : BleResponse<BluetoothGatt> {
                override fun onResponse(gatt: BluetoothGatt?) {
                    apiCall?.onSetup()
                    result.success(true)
                }

                override fun onFailed(code: Int) {
                    result.success(false)
                }
            },
            if (BleConstants.isSpecialModel()) 23 else 0
        )
    }

    /**
     * Looks up the stored device by deviceId, then connects and authenticates it over BLE on an IO
     * coroutine, replying a BleConnectResultToFlutter as JSON on the main thread. A missing
     * deviceId, a missing database entry or any thrown exception replies isAuth false with the
     * reason in eror.
     */
    fun connectBleConnectAuth(arguments: Map<String, Any>, result: MethodResult) {
        val deviceId = arguments["deviceId"] as? String
        if (deviceId == null) {
            result.success(JsonUtils.toJson(BleConnectResultToFlutter(isAuth = false, eror = "no deviceId")))
            return
        }

        // Retry options are read as any Number, so either Int or Long values are accepted. Each
        // absent option becomes -1, and connectAndAuth uses the tuned connect only when all three
        // are at least 0.
        val connectRetryCount = (arguments["retryCount"] as? Number)?.toInt() ?: -1
        val connectRetryDelay = (arguments["retryDelay"] as? Number)?.toInt() ?: -1
        val connectTimeout = (arguments["timeout"] as? Number)?.toLong() ?: -1

        // A new request cancels the previous one. The cancelled request never replies, because its
        // cancellation is rethrown below.
        job?.cancel()
        job = scope.launch(Dispatchers.IO) {
            try {
                val dbDevice = DeviceDatabase.getInstance(context).getDeviceById(deviceId)
                if (dbDevice == null) {
                    withContext(Dispatchers.Main) {
                        result.success(JsonUtils.toJson(BleConnectResultToFlutter(isAuth = false, eror = "no dbDevice")))
                    }
                    return@launch
                }

                val btMac = dbDevice.btMac
                val bleDevice = BleDeviceManager.getInstance().getOrUpdateDevice(deviceId, dbDevice)
                val resultModel = connectAndAuth(
                    bleDevice, btMac,
                    channel, connectRetryCount, connectRetryDelay, connectTimeout
                )

                withContext(Dispatchers.Main) {
                    result.success(JsonUtils.toJson(resultModel))
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                AppLogger.error("connectBleConnectAuth error: ${e.message}", e)
                val errorModel =
                    BleConnectResultToFlutter(isAuth = false, eror = e.message ?: "unknown error")
                withContext(Dispatchers.Main) {
                    result.success(JsonUtils.toJson(errorModel))
                }
            }
        }
    }

    /**
     * Suspends until the device reaches an auth outcome and returns it, using the channel argument
     * for disconnect notices. If the device is already in state 4, it returns isAuth true at once
     * without connecting. Otherwise it attaches authListener, starts the connect, and resumes on
     * the first of states 0, 3 or 4; other states are ignored. userIdNotMatch is read from the
     * device at the moment of failure.
     */
    suspend fun connectAndAuth(
        device: BleDeviceModel,
        macAddress: String,
        channel: BridgeChannel,
        connectRetryCount: Int = -1,
        connectRetryDelay: Int = -1,
        connectTimeout: Long = -1
    ): BleConnectResultToFlutter =
        suspendCancellableCoroutine { cont ->

            val startBleState = device.connectStateValue;

            // Attached only after authentication succeeds; it reports the next state 0 to Flutter
            // once and then detaches itself.
            val disconnectListener = object : ConnectionStateListener {
                override fun onStateChanged(state: Int) {
                    if (state == 0) {
                        notifyDisconnect(macAddress, channel)
                        device.removeListener(this)
                    }
                }
            }

            // 0: 断开连接, 3: 认证失败, 4: 已认证
            val authListener = object : ConnectionStateListener {
                override fun onStateChanged(state: Int) {
                    when (state) {
                        0 -> {
                            // Flutter is told about the drop only if the device was not already in
                            // state 0 when this call began. For example, starting from 0, a failed
                            // connect resumes with not connected but sends no disconnect notice.
                            if (startBleState != 0) {
                                notifyDisconnect(macAddress, channel)
                            }
                            val userIdNotMatch = device.isUserIdNotMatch
                            device.removeListener(this)
                            cont.resume(
                                BleConnectResultToFlutter(
                                    isAuth = false,
                                    userIdNotMatch = userIdNotMatch,
                                    eror = "not connected"
                                )
                            )
                            return
                        }
                        3 -> {
                            val userIdNotMatch = device.isUserIdNotMatch
                            device.removeListener(this)
                            cont.resume(
                                BleConnectResultToFlutter(
                                    isAuth = false,
                                    userIdNotMatch = userIdNotMatch,
                                    eror = "auth failed"
                                )
                            )
                            return
                        }
                        4 -> {
                            // Hands over to disconnectListener so that later drops of the
                            // authenticated link still reach Flutter.
                            device.addListener(disconnectListener)
                            device.removeListener(this)
                            cont.resume(BleConnectResultToFlutter(isAuth = true))
                            return
                        }
                    }
                }
            }

            if (device.connectStateValue == 4) {
                device.addListener(disconnectListener)
                cont.resume(BleConnectResultToFlutter(isAuth = true))
            } else {
                // The listener is attached before the connect starts, so no state change caused by
                // that connect is missed.
                device.addListener(authListener)
                // On cancellation, for example by a newer connectBleConnectAuth, both listeners
                // are detached. A later state change then cannot resume a dead continuation or
                // send a stale notice.
                cont.invokeOnCancellation {
                    device.removeListener(authListener)
                    device.removeListener(disconnectListener)
                }
                // For example, retryCount 3, retryDelay 500 and no timeout gives a timeout of -1,
                // so plain connect() runs instead.
                if (connectRetryCount >= 0 && connectRetryDelay >= 0 && connectTimeout >= 0) {
                    device.connectWithParams(connectRetryCount, connectRetryDelay, connectTimeout)
                } else {
                    device.connect()
                }
            }
        }

    /**
     * Runs the cut on an IO coroutine and, when it finishes, replies the result's error field on
     * the main thread. If cutVideo throws, it replies an empty string.
     */
    fun cutVideo(video: String, cutStart: String, cutEnd: String, outVideo: String, result: MethodResult) {
        val executor = Dispatchers.IO
        scope.launch(executor) {
            try {
                val cutted = VideoUtils.cutVideo(context, video, cutStart, cutEnd, outVideo) {}
                withContext(Dispatchers.Main) {
                    result.success(cutted.error)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    AppLogger.error("cutVideo error: ${e.message}", e)
                    result.success("")
                }
            }
        }
    }

    /**
     * Merges the listed videos into desPath off the main thread and replies the merged file path,
     * or an empty string when merging throws.
     */
    fun mergeVideo(videoList: List<String>, desPath: String, result: MethodResult) {
        val executor = Dispatchers.IO
        scope.launch(executor) {
            try {
                val merged = VideoUtils.mergeVide(context, videoList, desPath) {}
                withContext(Dispatchers.Main) {
                    result.success(merged.filePath)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    AppLogger.error("cutVideo error: ${e.message}", e)
                    result.success("")
                }
            }
        }
    }

    /**
     * Runs filterVideoDataStream on an IO coroutine and replies the output file path, or an empty
     * string on an exception.
     */
    fun filterVideo(video: String, result: MethodResult) {
        val executor = Dispatchers.IO
        scope.launch(executor) {
            try {
                val cutted = VideoUtils.filterVideoDataStream(context, video)
                withContext(Dispatchers.Main) {
                    result.success(cutted.filePath)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    AppLogger.error("filterVideo error: ${e.message}", e)
                    result.success("")
                }
            }
        }
    }

    /**
     * Replies the current AppConstants.cloudTimeDelta value unchanged.
     */
    fun queryState(result: MethodResult) {
        result.success(AppConstants.cloudTimeDelta)
    }

    /**
     * Tries the VPN settings page first. If no activity resolves it, it opens wireless settings,
     * and if starting throws ActivityNotFoundException it opens the general settings page. The
     * reply is null after the start attempt.
     */
    fun openVpnSettings(result: MethodResult) {
        try {
            val intent = Intent(Settings.ACTION_VPN_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            }
        } catch (_: ActivityNotFoundException) {
            context.startActivity(Intent(Settings.ACTION_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
        result.success(null)
    }

    /**
     * Saves a device and its info from deviceJson, then either reports statistics or refreshes at
     * once, and replies true without waiting for the report. Both deviceJson and needReport are
     * required; if either is missing, it replies with error code -1.
     */
    fun addUpdateDeviceDB(arguments: Map<String, Any>, result: MethodResult) {
        val deviceJson = arguments["deviceJson"] as String?
        val needReport = arguments["needReport"] as Boolean?
        if (deviceJson == null || needReport == null) {
            result.error("-1", "deviceJson is null", null)
        } else {
            AppLogger.debug("===> addUpdateDeviceDB ：$deviceJson")
            val dbDeviceBean = JsonUtils.fromString(deviceJson, DbDeviceBean::class.java)
            val dbDevice = dbDeviceBean.toDBDevice()
            val user = BaseApplication.fromContext(BaseApplication.getAppContext()).userToken
            dbDevice.setUserId(user.userID)
            // needReport false marks the row as local data, and getDeviceDB turns this back into
            // reportType as its negation. For example, needReport true gives localData false and
            // reportType true.
            dbDevice.setLocalData(!needReport)
            val db = DeviceDatabase.getInstance(context)
            db.saveDevice(dbDevice)

            val dbDeviceInfo = DeviceInfoPatchHelper.createDeviceInfo(dbDeviceBean, dbDevice)
            AppLogger.debugTag("addUpdateDeviceDB",
                "==>bssid ${dbDeviceInfo.bssid} version:${dbDeviceBean.edogDataVersion}"
            )
            val saveDeviceInfo = db.saveDeviceInfo(dbDeviceInfo)
            AppLogger.debug("插入数据库===> dbDeviceInfo:${saveDeviceInfo.deviceId} needReport:$needReport")

            // auto_refresh is posted only after a report response. A failed report posts nothing,
            // while the no-report path posts right away.
            if (needReport) {
                DeviceStatisticsService(context, object : ResponseCallback2<Boolean> {
                    override fun onFailure(code: Int, msg: String?) {
                    }

                    override fun onResponse(reported: Boolean?) {
                        LiveDataBus.getInstance().with("auto_refresh", String::class.java)
                            .postValue("auto_refresh")
                    }
                }).reportStatistics(dbDevice, JsonUtils.toJson(saveDeviceInfo))
            } else {
                LiveDataBus.getInstance().with("auto_refresh", String::class.java)
                    .postValue("auto_refresh")
            }
            result.success(true)
        }
    }

    /**
     * Builds the JSON that Flutter reads for one device: the stored device row plus reportType
     * and, from its device info, firmware, edog data version and channel, rear camera version and
     * Wi-Fi password. Each extra field is added only when present and non-empty. Any exception
     * replies the getDeviceDB error instead.
     */
    fun getDeviceDB(arguments: MutableMap<String, Any>, result: MethodResult) {
        try {
            val did = arguments["did"] as String?
            val type = arguments["type"] as Int?
            val module = arguments["module"] as Int?
            val channel = (arguments["channel"] as? Number)?.toLong()

            val deviceDatabase = DeviceDatabase.getInstance(context)
            val deviceDB = deviceDatabase.getDeviceById(did)
            val deviceInfoDB = deviceDatabase.getDeviceInfo(did)
            val fwVersion = deviceInfoDB?.fWversion
            AppLogger.debug("===> native getDeviceDB " + JsonUtils.toJson(deviceDB))

            AppLogger.debug("===> native getDeviceInfo " + Gson().toJson(deviceInfoDB))
            val dashCam = DashCamUtils.getPluginByDeviceId(context, deviceDB.deviceId) as DashCam?
            val version4g = ""
            val versionC = deviceInfoDB?.edogDataVersion
            val versionE = if (!TextUtils.isEmpty(versionC)) versionC else ""
            val versionRear = deviceInfoDB?.rear4kCameraVersion
            val versionF = if (!TextUtils.isEmpty(versionRear)) versionRear else ""
            if (dashCam?.support4G(channel ?: 0) == true) {
                TextUtils.isEmpty(deviceDB.pluginDeviceId)
            }

            val jsonObject = JSONObject(JsonUtils.toJson(deviceDB))
            deviceDB.localData?.let { jsonObject.put("reportType", !it) }
            if (!TextUtils.isEmpty(fwVersion)) jsonObject.put("fWversion", fwVersion)
            if (!TextUtils.isEmpty(versionE)) jsonObject.put("edogDataVersion", versionE)
            // edogChannel is widened to Long before it goes into the JSON.
            deviceInfoDB?.edogChannel?.let { jsonObject.put("edogChannel", it.toLong()) }
            if (!TextUtils.isEmpty(version4g)) jsonObject.put("version4G", version4g)
            if (!TextUtils.isEmpty(versionF)) jsonObject.put("versionRear", versionF)
            deviceInfoDB?.wifiPwd?.let { jsonObject.put("wifiPwd", it) }
            // softwareSubVersion is always set to the fixed value a.
            jsonObject.put("softwareSubVersion", "a")
            AppLogger.debug("===> native to flutter " + Gson().toJson(jsonObject.toString()))
            result.success(jsonObject.toString())
        } catch (e: Exception) {
            result.error("getDeviceDB", "getDeviceDB error", e.message)
        }
    }

    /**
     * Routes by BSSID. A device already stored under that MAC opens its main activity. An unknown
     * one starts binding for the dashcam found by type and module (0 when missing), through the
     * BLE step route if it supports BLE and through BindActivity otherwise. The reply is null in
     * every case.
     */
    fun jumpByWifiBssid(arguments: Map<String, Any?>, result: MethodResult) {
        val bssidString = arguments["wifiBssid"] as? String
        val type = arguments["type"] as? Int;
        val module = arguments["module"] as? Int;

        val dbdi = DeviceDatabase.getInstance(context)
        val dbDevice = dbdi.getDeviceByMac(bssidString)

        if (dbDevice != null) {
            AppLogger.error("===> basedOnWiFiJumpNativePage enterMainActivity")
            DashCamUtils.startMainActivity(context, dbDevice.deviceId)
        } else {
            AppLogger.debug("===> ❤新添加的设备 走原生添加绑定流程")
            val camera = DashCamRegistry.getInstance(context)
                .findByTypeAndModule(type?:0, module ?: 0)
            if (camera.supportBLE()) {
                val bundle = Bundle()
                bundle.putInt("category", camera.dashCamCategory)
                bundle.putString("plugin", camera.plugin)
                RouterUtils.navigate("/dashcam/ble/step/one", context, bundle)
            } else {
                val bindIntent = Intent(context, BindActivity::class.java).apply {
                    putExtra("category", camera.dashCamCategory)
                    putExtra("plugin", camera.plugin)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(bindIntent)
            }
        }
        result.success(null)
    }
}
