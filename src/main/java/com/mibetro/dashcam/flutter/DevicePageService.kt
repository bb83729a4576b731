/*
 * Routes page-open requests from Flutter, each carrying a device id and a page type, to the
 * matching native dashcam screens. jumpDashcamDevicePage checks the arguments, looks the device up
 * in DeviceDatabase and then branches. Some page types start an activity at once. Others register
 * listeners on ActivityManager that run Wi-Fi, Bluetooth and location checks before a final step.
 * The 4G traffic and live cases call server services on a main-thread coroutine scope, where
 * suspendCancellableCoroutine and the nested callback classes turn callback replies into suspend
 * results. Before a Wi-Fi connection the device keys are written into static fields on
 * MainActivity, which later readers share.
 */
package com.mibetro.dashcam.flutter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Lifecycle
import callback.ResponseCallback2
import com.mibetro.dashcam.DashCam
import com.mibetro.dashcam.flutter.helper.SettingEntryHelper
import com.mibetro.dashcam.interactor.dashcamApi.SimPluginDetailService
import com.mibetro.dashcam.interactor.dashcamApi.TutkTokenService
import com.mibetro.dashcam.manager.AlbumHeartbeatManager
import com.mibetro.dashcam.manager.BackgroundCheckManager
import com.mibetro.dashcam.manager.DashCamRegistry
import com.mibetro.dashcam.manager.DeviceDatabase
import com.mibetro.dashcam.model.DBDevice
import com.mibetro.dashcam.model.DashcamPageType
import com.mibetro.dashcam.model.SimPluginDetail
import com.mibetro.dashcam.model.TutkToken
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity
import com.mibetro.dashcam.ui.activity.DeviceGalleryActivity
import com.mibetro.dashcam.ui.activity.DeviceUpgradeActivity
import com.mibetro.dashcam.ui.activity.MainActivity
import com.mibetro.dashcam.ui.activity.WifiConnectActivity
import com.mibetro.dashcam.ui.activity.cellularnet.P2PMonitorActivity
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity
import com.mibetro.dashcam.ui.helper.AlbumTipHelper
import com.mibetro.dashcam.ui.helper.DeviceGuideHelper
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.R
import com.mibetro.midrive.base.service.AppWifiManager
import com.mibetro.midrive.base.ui.ActivityManager
import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.midrive.base.ui.ClickGuard
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.ui.view.MessageDialog
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.NetworkUtils
import com.mibetro.midrive.base.utils.SystemUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import offlinedevice.DeleteDeviceService
import callback.ResultCallback
import com.mibetro.midrive.app.flutter.bridge.MethodResult

/**
 * The injected Context is used only for the device lookup in jumpDashcamDevicePage and for
 * bindProcessToWifi. Every other database lookup goes through BaseApplication's app context.
 */
class DevicePageService(private val mContext: Context) {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope or its other children.
     * Dispatchers.Main lets the launched blocks show and hide dialogs and snacks directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    companion object {
        // Intent extra key that startAlbumActivity sets to true on every album or gallery intent
        // it builds.
        const val EXTRA_FROM_FLUTTER_ENTRY = "extra_from_flutter_entry"
    }

    /**
     * Every flow resolves its target activity through this at the moment it runs. In async flows
     * the activity that shows the loading dialog can differ from the one that hides it. A null
     * result makes the ?. calls further down do nothing.
     */
    fun getCurrentActivity(): CustomActivity? {
        return ActivityManager.getInstance().currentActivity
    }

    fun jumpDashcamDevicePage(arguments: Map<String, Any>, result: MethodResult) {
        // A rapid repeat returns before result is touched, so Flutter gets neither success nor
        // error for that call.
        if (ClickGuard.isRapidClick()) {
            AppLogger.warn("click too fast")
            return
        }
        try {
            // The as? casts turn a value of the wrong type into null, and the null check below
            // then reports it as an error.
            val deviceId = arguments["deviceId"] as? String
            val type = arguments["type"] as? Int
            val module = arguments["module"] as? Int
            // This cast is not safe: a non-string pageType throws ClassCastException, which the
            // catch below turns into result.error with the exception message.
            val dashcamPageTypeValue = arguments["pageType"] as String?
            val dashcamPageType = DashcamPageType.fromValue(dashcamPageTypeValue)
            // An empty deviceId is rejected the same way as a null one. All four values must be
            // present, or no page opens.
            if (deviceId.isNullOrEmpty() || dashcamPageType == null || type == null || module == null) {
                result.error("jumpDashcamDevicePage 404", "deviceId or dashcamPageType or type or module is null", null)
                return
            }
            // The lookup gates every branch, although only FOURG_ALBUM receives the device object
            // itself.
            val device = DeviceDatabase.getInstance(mContext).getDeviceById(deviceId)
            if (device == null) {
                result.error("jumpDashcamDevicePage 404", "device is null ", null)
                return
            }
            when (dashcamPageType) {
                DashcamPageType.DEVICE_UPDATE_OTA -> {
                    // Passes the current activity even when it is null.
                    DeviceUpgradeActivity.launch(getCurrentActivity(), deviceId, null)
                }

                DashcamPageType.DEVICE_SETTING -> {
                    // A new SettingEntryHelper is made on each call and handed the device id.
                    val helper = SettingEntryHelper()
                    helper.connectDevice(deviceId)
                }

                DashcamPageType.DEVICE_ALBUM -> {
                    // The album tip is shown first. Only onEnterAlbum continues into the Wi-Fi
                    // connection flow of openDeviceWhenResumed, and cancel has no handler.
                    AlbumTipHelper.checkAndShowTip(getCurrentActivity(), deviceId,
                        onEnterAlbum = {
                            openDeviceWhenResumed(null, deviceId)
                        },
                        onCancel = null
                    )
                }

                DashcamPageType.RTSP_PREVIEW -> {
                    // startMainActivity is the final callback of the connection checks. It runs
                    // only if Wi-Fi is on, the MAC check passes and the permission flow reaches
                    // its callback.
                    runWhenActivityResumed(deviceId) {
                        startMainActivity(deviceId)
                    }
                }

                DashcamPageType.REMOTE_LIVE -> {
                    openDeviceLiveWhenResumed(deviceId)
                }

                DashcamPageType.TRAFFIC -> {
                    checkDevice4GActive(deviceId)
                }

                DashcamPageType.FOURG_ALBUM -> {
                    openFourGAlbum(deviceId, device)
                }

                else -> {}
            }
            // Success means the navigation was dispatched. Most branches finish later,
            // asynchronously, so this is not a report that the page opened.
            result.success(null)
        } catch (e: Exception) {
            // The exception message is sent as the error code, with no message and no details.
            result.error(e.message, null, null)
        }
    }

    /**
     * 检查设备 4G 激活状态
     */
    private fun checkDevice4GActive(deviceId: String) {
        // When offline the server is never called. The snack is wrapped in try so that a failure
        // to show it cannot escape.
        if (!NetworkUtils.isNetworkAvailable()) {
            try {
                getCurrentActivity()?.showSnackById(R.string.net_error)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        // The loading dialog is shown, the coroutine suspends until SimPluginCallback resumes it,
        // and finally hides the dialog even if the request is cancelled or throws.
        scope.launch {
            showLoading(getCurrentActivity())
            try {
                when (val r = requestSimPluginDetail(deviceId)) {
                    is FlutterResult.Success -> {
                        val detail = r.detail
                        // A Success with a null detail or a null pluginDeviceId ends silently,
                        // with no message to the user.
                        if (detail != null && detail.pluginDeviceId != null) {
                            val device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId)
                            if (device != null) {
                                // The plugin is chosen by the device's type and module, both
                                // converted with toInt. It then converts the DBDevice for
                                // onDeviceMessage, which also gets pluginDeviceId and a null third
                                // argument.
                                val plugin = DashCamRegistry.getInstance(BaseApplication.getAppContext())
                                    .findByTypeAndModule(device.type.toInt(), device.module.toInt())
                                BaseApplication.fromContext(BaseApplication.getAppContext())
                                    .onDeviceMessage(
                                        plugin.convertDevice(device),
                                        detail.pluginDeviceId, null
                                    )
                            }
                        }
                    }
                    is FlutterResult.Error -> handleRequestError(r.code, r.message, deviceId)
                }
            } finally {
                hideLoading(getCurrentActivity())
            }
        }
    }

    /**
     * 打开4G远程直播
     */
    private fun openDeviceLiveWhenResumed(deviceId: String) {
        // The device is looked up before the empty check. A missing device or an empty id returns
        // without any feedback.
        val device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId)
        if (TextUtils.isEmpty(deviceId) || device == null) {
            return
        }
        scope.launch {
            // The token request runs behind a loading dialog, and the result then decides between
            // the P2P monitor and a snack.
            val r = awaitTutkTokenWithProgress(deviceId)
            handleTokenResult(deviceId, r)
        }
    }

    /**
     * 打开4G相册：经 AlbumTipHelper 确认后进入 Flutter 相册
     */
    private fun openFourGAlbum(deviceId: String, device: DBDevice) {
        // With no current activity nothing happens. Here the tip helper always gets a non-null
        // activity, unlike in the DEVICE_ALBUM branch.
        val activity = getCurrentActivity() ?: return
        AlbumTipHelper.checkAndShowTip(activity, deviceId,
            onEnterAlbum = {
                openFlutterAlbum(activity, deviceId)
            },
            onCancel = {}
        )
    }

    fun openDevicePage(deviceId: String) {
        // Public entry that follows the same resume-listener path as DEVICE_ALBUM, but without the
        // album tip.
        openDeviceWhenResumed(null, deviceId)
    }

    /**
     * 注册恢复监听，Activity 恢复后处理设备连接并进入相册
     */
    private fun openDeviceWhenResumed(integer: Int?, deviceId: String) {
        // The listener takes the activity and state that ActivityManager supplies and forwards
        // them with the captured deviceId.
        val listener = ResultCallback<CustomActivity, Lifecycle.State> { activity, state ->
            openDeviceOnResume(deviceId, activity, state)
        }
        val activityManager = ActivityManager.getInstance()
        activityManager.addLifecycleListener(Lifecycle.State.RESUMED, listener)
        activityManager.removeLifecycleListener(Lifecycle.State.RESUMED, listener)
    }

    /**
     * Activity 恢复后的设备连接处理
     */
    private fun openDeviceOnResume(deviceId: String, activity: CustomActivity, state: Lifecycle.State) {
        // The refresh subscription is disposed before any check, so even the early returns below
        // leave it disposed.
        DashCamUtils.disposeRefreshSubscription()
        val device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId)
            ?: return
        // If Wi-Fi is off, the switch dialog is shown and the device keys stay unchanged.
        if (!NetworkUtils.isWifiEnabled(activity)) {
            showWlanSwitchDialog()
            return
        }
        val plugin = DashCamRegistry.getInstance(BaseApplication.getAppContext()).findByDevice(device)
        // The !! throws NullPointerException if the registry finds no plugin for the device. The
        // keys are set before both branches, so the guide and the connect screen see the same
        // values.
        applyDeviceKeys(plugin!!, device)
        // If the phone is already on the device's hotspot, bindProcessToWifi is called with false
        // and the device guide starts. Otherwise the Wi-Fi connect screen opens.
        if (isConnectedToDeviceWifi(activity, deviceId)) {
            NetworkUtils.bindProcessToWifi(mContext, false)
            startDeviceGuide(activity, deviceId, device)
            return
        }
        openDeviceWithBundle(activity, deviceId, device)
    }

    private fun openDeviceWithBundle(activity: CustomActivity, deviceId: String, device: DBDevice) {
        // The connection checks run first. The activity passed to startConnectWithMode is the one
        // captured by the earlier listener, not the one the later listener receives.
        runWhenActivityResumed(deviceId) {
            val real = DashCamUtils.getDeviceIdentifierOf(deviceId)
            val args = Bundle()
            // The same mode value 5 goes into the bundle as "type" and is also passed directly to
            // startConnectWithMode.
            args.putInt("type", 5)
            args.putInt("deviceType", device.type.toInt())
            args.putInt("deviceModule", device.module.toInt())
            WifiConnectActivity.startConnectWithMode(
                activity, 5, real, deviceId, args, device.ssid
            )
        }
    }

    /**
     * 带加载状态尝试获取TUTK Token
     */
    private suspend fun awaitTutkTokenWithProgress(deviceId: String): TokenResult {
        // An empty id returns Error(-1) without a loading dialog. handleTokenResult then shows
        // "deviceId is empty" as a snack on a BaseProjectActivity.
        if (TextUtils.isEmpty(deviceId)) {
            return TokenResult.Error(-1, "deviceId is empty")
        }
        // The call is already on Main when it comes from scope. The try/finally still hides the
        // dialog if the token request is cancelled.
        return withContext(Dispatchers.Main) {
            showLoading(getCurrentActivity())
            try {
                requestTutkToken(deviceId)
            } finally {
                hideLoading(getCurrentActivity())
            }
        }
    }

    // ---- Helpers ----

    /**
     * 注册 Activity 恢复监听器，在 Activity 处于 RESUMED 状态时执行连接流程
     */
    private fun runWhenActivityResumed(deviceId: String, a: (() -> Unit)? = null) {
        // The listener captures the deviceId and the optional final step a. With a left null, the
        // checks still run, but nothing is invoked at the end.
        val listener = ResultCallback<CustomActivity, Lifecycle.State> { activity, state ->
            connectDeviceWhenResumed(deviceId, a, activity, state)
        }
        val activityManager = ActivityManager.getInstance()
        activityManager.addLifecycleListener(Lifecycle.State.RESUMED, listener)
        activityManager.removeLifecycleListener(Lifecycle.State.RESUMED, listener)
    }

    /**
     * Activity 恢复后检查网络状态，WiFi 未开启则提示用户
     */
    private fun connectDeviceWhenResumed(deviceId: String, a: (() -> Unit)?, activity: CustomActivity, state: Lifecycle.State) {
        // Mirrors openDeviceOnResume: the subscription is disposed, and the check stops at the
        // Wi-Fi switch dialog when Wi-Fi is off.
        DashCamUtils.disposeRefreshSubscription()
        if (!NetworkUtils.isWifiEnabled(activity)) {
            showWlanSwitchDialog()
            return
        }
        val plugin = DashCamUtils.getPluginByDeviceId(activity, deviceId)
        // Bluetooth permissions are requested only for a DashCam plugin that supports BLE and only
        // while not on the device's Wi-Fi. Every other case goes straight to the location step.
        if (plugin is DashCam && plugin.supportBLE()) {
            if (!isConnectedToDeviceWifi(activity, deviceId)) {
                // 未连接到设备 WiFi，BLE 设备需先请求蓝牙权限
                SystemUtils.requestBluetoothPermissions(activity, null) {
                    connectWithLocationPermission(activity, deviceId, a)
                }
            } else {
                connectWithLocationPermission(activity, deviceId, a)
            }
        } else {
            connectWithLocationPermission(activity, deviceId, a)
        }
    }

    /**
     * 请求定位权限后执行连接回调；DashCamUtils.isInvalidMac 为真时改为移除设备
     */
    private fun connectWithLocationPermission(activity: CustomActivity, deviceId: String, successCallBack: (() -> Unit)?) {
        // A MAC that isInvalidMac rejects removes the device, and the final callback never runs.
        if (DashCamUtils.isInvalidMac(deviceId)) {
            removeDevice(activity, deviceId)
            return
        }

        // Below API 27 (O_MR1), coarse and fine location are requested together, and both grant
        // and denial go on to the callback. From API 27, requestLocationPermissions takes three
        // prompt strings and continues once location service is enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            activity.checkAndRequestPermissions(
                activity.getString(R.string.loaction_permission_to_connect),
                { this.onPermissionGranted(successCallBack) },
                { this.onPermissionDenied(successCallBack) },
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            activity.requestLocationPermissions(
                activity.getString(R.string.loaction_permission_to_connect),
                activity.getString(R.string.may_no_location_permission_or_service),
                activity.getString(R.string.loaction_service_to_connect),
                { this.onLocationServiceEnabled(successCallBack) }, null
            )
        }
    }

    // 定位权限已授予，执行连接回调
    private fun onPermissionGranted(callback: (() -> Unit)?) {
        callback?.invoke()
    }

    // 定位权限被拒绝时仍执行连接回调
    private fun onPermissionDenied(callback: (() -> Unit)?) {
        // A denial still continues the flow, so the final step can run without location
        // permission.
        callback?.invoke()
    }

    // 定位服务启用后执行连接回调
    private fun onLocationServiceEnabled(callback: (() -> Unit)?) {
        callback?.invoke()
    }

    /**
     * 根据插件是否支持 BLE，设置连接密钥或 WiFi 公钥
     */
    fun applyDeviceKeys(dashcam: DashCam, dBDevice: DBDevice) {
        // The two cases are exclusive: BLE plugins get the stored wifiPublicKey and a null
        // connectKey, and others get the reverse. Both fields are static on MainActivity, so each
        // call overwrites the values for every later reader.
        if (dashcam.supportBLE()) {
            MainActivity.connectKey = null
            MainActivity.wifiPublicKey = dBDevice.wifiPublicKey
        } else {
            MainActivity.connectKey = dBDevice.connectKey
            MainActivity.wifiPublicKey = null
        }
    }

    /**
     * 启动设备引导，引导结束或出错后启动心跳并进入相册
     */
    private fun startDeviceGuide(activity: CustomActivity, deviceId: String, deviceInfo: DBDevice) {
        // The loading dialog shown here is hidden on all three guide outcomes. Success and error
        // both go on to the heartbeat, while cancel stops.
        showLoading(activity)
        val helper = DeviceGuideHelper(activity, true)
        helper.checkAndProceed(deviceId,
            {
                hideLoading(activity)
                startHeartbeatAndEnterAlbum(activity, deviceInfo)
            },
            { _, _ ->
                hideLoading(activity)
                startHeartbeatAndEnterAlbum(activity, deviceInfo)
            },
            {
                // 取消：仅关闭 loading，不继续
                hideLoading(activity)
            }
        )
    }

    // 启动相册心跳后进入相册，心跳出错时同样进入相册
    private fun startHeartbeatAndEnterAlbum(activity: CustomActivity, device: DBDevice) {
        scope.launch {
            try {
                // The heartbeat result is only logged, and the album opens either way. If
                // startHeartbeat throws, the catch opens the album too.
                val heartbeatStarted = AlbumHeartbeatManager.getSharedInstance().startHeartbeat(device)
                AppLogger.debug("===>startHeartbeatAndEnterAlbum heartbeatStarted=" + heartbeatStarted + " for device: " + device.deviceId)
                startAlbumActivity(activity, device.deviceId)
            } catch (e: Exception) {
                AppLogger.error("===>startHeartbeatAndEnterAlbum error: " + e.message)
                startAlbumActivity(activity, device.deviceId)
            }
        }
    }

    /** 启动 Flutter 相册 Activity，用于 FOURG_ALBUM 场景 */
    private fun openFlutterAlbum(activity: CustomActivity, deviceId: String) {
        FlutterAlbumActivity.startWithDevice(activity, deviceId)
    }

    private fun startAlbumActivity(activity: CustomActivity, deviceId: String) {
        // Background monitoring starts before the screen is chosen. A DashCam plugin that supports
        // the timeline opens DeviceAlbumActivity, and any other plugin, or none, opens
        // DeviceGalleryActivity.
        BackgroundCheckManager.getInstance(activity).startMonitoring(deviceId)
        val plugin = DashCamUtils.getPluginByDeviceId(activity, deviceId)
        val supportTimeline = plugin is DashCam && plugin.supportTimeLine()
        val intent = Intent(activity, if (supportTimeline) DeviceAlbumActivity::class.java else DeviceGalleryActivity::class.java)
        intent.putExtra("deviceId", deviceId)
        // The SD-card check flag and the flutter-entry flag are always true on this path.
        intent.putExtra("extra_check_sd_card", true)
        intent.putExtra(EXTRA_FROM_FLUTTER_ENTRY, true)
        activity?.startActivity(intent)
    }

    /**
     * 启动设备主页面 MainActivity
     */
    private fun startMainActivity(deviceId: String) {
        // The current activity can be null here. It is still passed to BackgroundCheckManager and
        // to the Intent constructor, and only startActivity is guarded by ?.
        val context = getCurrentActivity()
        BackgroundCheckManager.getInstance(context).startMonitoring(deviceId)
        val intent = Intent(context, MainActivity::class.java)
        // FLAG_ACTIVITY_NEW_TASK is set only on this intent. The album and P2P intents do not set
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("deviceId", deviceId)
        context?.startActivity(intent)
    }

    // 请求 TUTK token，在回调中恢复协程
    private suspend fun requestTutkToken(deviceId: String?): TokenResult {
        // The service is built with a callback that holds the continuation. Cancelling the
        // coroutine does not stop the request, but a late reply is dropped by the isActive check
        // in TutkTokenCallback.
        return suspendCancellableCoroutine { continuation ->
            val tutkService = TutkTokenService(BaseApplication.fromContext(BaseApplication.getAppContext()),
                TutkTokenCallback(continuation))
            tutkService.requestTutkToken(deviceId)
        }
    }

    private suspend fun requestSimPluginDetail(deviceId: String?): FlutterResult {
        // Same bridge as requestTutkToken, but it produces a FlutterResult through
        // SimPluginCallback.
        return suspendCancellableCoroutine { continuation ->
            val simPluginService = SimPluginDetailService(BaseApplication.getAppContext(),
                SimPluginCallback(continuation))
            simPluginService.requestSimPluginDetail(deviceId)
        }
    }

    /**
     * 处理 TUTK Token 结果：成功跳转 P2P 预览，异常提示 Snack
     */
    private fun handleTokenResult(deviceId: String, result: TokenResult) {
        // Success opens the P2P monitor. Error shows a snack only on a BaseProjectActivity.
        // NetworkError is ignored on purpose.
        when (result) {
            is TokenResult.Success -> {
                openP2PMonitor(deviceId, result.token)
            }
            is TokenResult.Error -> {
                if (getCurrentActivity() is BaseProjectActivity) {
                    // When offline, the server message is replaced with net_error, so the user
                    // sees the connectivity hint instead of the request's own text.
                    val msg = if (!NetworkUtils.isNetworkAvailable()) {
                        BaseApplication.getAppContext().getString(R.string.net_error)
                    } else {
                        result.message
                    }
                    getCurrentActivity()?.showSnack(msg)
                }
            }
            is TokenResult.NetworkError -> {}
        }
    }

    // 打开 P2P 远程直播页面
    private fun openP2PMonitor(deviceId: String, tutkToken: TutkToken) {
        val context = getCurrentActivity()
        val intent = Intent(context, P2PMonitorActivity::class.java)
        // The token is attached only when both its UID and its token are non-empty. The empty
        // TutkToken made for a null response or for code 503402 opens the monitor with just
        // deviceId.
        if (!TextUtils.isEmpty(tutkToken.tutkUID) && !TextUtils.isEmpty(tutkToken.tutkToken)) {
            intent.putExtra("token", tutkToken)
        }
        intent.putExtra("deviceId", deviceId)
        context?.startActivity(intent)
    }

    /**
     * 处理请求错误：503403 时提示去激活 4G，其他错误提示 Snack
     */
    private fun handleRequestError(errorCode: Int, errorMessage: String?, deviceId: String? = null) {
        // Code 503403 with a null deviceId does nothing. checkDevice4GActive always passes an id.
        if (errorCode == 503403) {
            if (deviceId != null) {
                showActivate4GDialog(deviceId)
            }
        } else if (getCurrentActivity() is BaseProjectActivity) {
            // Offline errors use common_hint_network_unavailable, a different string from the
            // net_error that handleTokenResult uses.
            val msg = if (!NetworkUtils.isNetworkAvailable()) {
                BaseApplication.getAppContext().getString(R.string.common_hint_network_unavailable)
            } else {
                errorMessage
            }
            getCurrentActivity()?.showSnack(msg)
        }
    }

    // 提示 4G 未激活，引导去激活
    private fun showActivate4GDialog(deviceId: String) {
        // Without a current activity, no dialog is shown.
        val activity = getCurrentActivity() ?: return
        val dialog = MessageDialog(activity)
        dialog.setDialogTitle(activity.resources.getString(com.mibetro.dashcam.R.string.dc_4g_no_active_alert_title))
        dialog.setMessage(activity.resources.getString(com.mibetro.dashcam.R.string.dc_4g_no_active_alert_msg))
        dialog.setLeftButton(activity.resources.getString(R.string.cancel), null)
        // Confirm opens ActivePluginActivity for this device, and cancel has no listener.
        dialog.setRightButton(activity.resources.getString(com.mibetro.dashcam.R.string.dc_4g_no_active_alert_comfirm)) { v ->
            openActivePlugin(activity, deviceId, v)
        }
        dialog.show()
    }

    // 打开 Active Plugin Activity（激活流量卡）
    private fun openActivePlugin(activity: CustomActivity, deviceId: String, v: View) {
        val intent = Intent(activity, ActivePluginActivity::class.java)
        intent.putExtra("deviceId", deviceId)
        activity.startActivity(intent)
    }

    /**
     * 显示 WiFi 设置提示对话框，引导用户开启 WiFi
     */
    private fun showWlanSwitchDialog() {
        // The current activity may be null. The ?. calls then leave the title, message and button
        // texts null.
        val context = getCurrentActivity()
        val messageDialog = MessageDialog(context)
        messageDialog.setDialogTitle(
            context?.getString(R.string.base_cant_connect_phone_switch_off, context.getString(R.string.base_wlan)))
        messageDialog.setMessage(
            context?.getString(R.string.base_cant_connect_phone_switch_off_des, context.getString(R.string.base_wlan)))
        messageDialog.setLeftButton(context?.getString(R.string.cancel), null)
        // The settings button hands the same activity to SystemUtils.openWifiSettings.
        messageDialog.setRightButton(context?.getString(R.string.setting)) { view ->
            openWifiSettings(context, view)
        }
        messageDialog.show()
    }

    private fun openWifiSettings(context: CustomActivity?, view: View) {
        SystemUtils.openWifiSettings(context)
    }

    // 删除设备：本地设备直接删除，否则请求服务端删除后再删除本地记录
    private fun removeDevice(activity: CustomActivity, deviceId: String?) {
        if (TextUtils.isEmpty(deviceId)) {
            return
        }
        val db = DeviceDatabase.getInstance(activity)
        val device = db.getDeviceById(deviceId)
        if (device == null) {
            return
        }
        // The comparison with true treats a null localData as not local, so such a device goes
        // through server deletion.
        if (device.localData == true) {
            db.deleteDevice(device.deviceId)
            DashCamUtils.sendAutoRefresh(activity)
        } else {
            // The progress dialog shown here is hidden by DeviceRemoveCallback on both reply
            // paths. The local row is deleted only after the server replies.
            if (activity is BaseProjectActivity) {
                activity.showProgressDialog()
            }
            val deleteRequest = DeleteDeviceService(BaseApplication.fromContext(activity),
                DeviceRemoveCallback(activity, device))
            deleteRequest.deleteDevice(device)
        }
    }

    // 隐藏加载动画
    private fun hideLoading(activity: CustomActivity?) {
        // Only a BaseProjectActivity has a progress dialog, so any other activity, or null, makes
        // this do nothing.
        if (activity is BaseProjectActivity) {
            activity.hideProgressDialog()
        }
    }

    // 显示加载动画
    private fun showLoading(activity: CustomActivity?) {
        if (activity is BaseProjectActivity) {
            activity.showProgressDialog()
        }
    }

    /**
     * Shows the net_error snack only on a BaseProjectActivity.
     */
    private fun showNetError(activity: CustomActivity?) {
        if (activity is BaseProjectActivity) {
            activity.showSnackById(R.string.net_error)
        }
    }

    /**
     * 判断当前 WiFi 是否已连接到指定设备的热点
     */
    private fun isConnectedToDeviceWifi(activity: CustomActivity, deviceId: String?): Boolean {
        // Both the derived identifier and the saved ssid are checked. A device missing from the
        // database is checked with an empty ssid.
        val id = DashCamUtils.getDeviceIdentifierOf(deviceId)
        val device = DeviceDatabase.getInstance(BaseApplication.getAppContext()).getDeviceById(deviceId)
        val ssid = device?.ssid ?: ""
        // The result is false whenever AppWifiManager reports Wi-Fi as off, before the connection
        // itself is checked.
        return AppWifiManager.getInstance(activity).isWifiEnabled &&
                NetworkUtils.isConnectedToWifi(activity, id, ssid)
    }

    // TUTK token 请求回调：检查 continuation 是否活跃后再恢复，避免重复 resume 异常
    class TutkTokenCallback(private val continuation: CancellableContinuation<TokenResult>) : ResponseCallback2<TutkToken> {
        override fun onResponse(result: TutkToken?) {
            if (continuation.isActive) {
                // 不论result是否为null，onResponse都表示请求成功，返回Success
                continuation.resume(TokenResult.Success(result ?: TutkToken()))
            }
        }

        override fun onError(errorCode: Int, s: String?) {
            if (continuation.isActive) {
                // 503402 视为成功，返回空 token
                if (errorCode == 503402) {
                    // Code 503402 ends as Success with an empty token, which openP2PMonitor opens
                    // without a token extra.
                    continuation.resume(TokenResult.Success(TutkToken()))
                } else {
                    continuation.resume(TokenResult.Error(errorCode, s))
                }
            }
        }
    }

    class SimPluginCallback(private val continuation: CancellableContinuation<FlutterResult>) : ResponseCallback2<SimPluginDetail> {
        override fun onResponse(result: SimPluginDetail?) {
            if (continuation.isActive) {
                // Unlike the token callback, a null detail is passed through as-is, and
                // checkDevice4GActive tests for it.
                continuation.resume(FlutterResult.Success(result))
            }
        }

        override fun onError(errorCode: Int, s: String?) {
            if (continuation.isActive) {
                continuation.resume(FlutterResult.Error(errorCode, s))
            }
        }
    }

    class DeviceRemoveCallback(private val activity: CustomActivity, private val device: DBDevice) : ResponseCallback2<Boolean> {
        override fun onResponse(aBoolean: Boolean?) {
            // The Boolean value is never read. Any reply, including false or null, deletes the
            // local record and sends a refresh.
            if (activity is BaseProjectActivity) {
                activity.hideProgressDialog()
            }
            DeviceDatabase.getInstance(activity).deleteDevice(device.deviceId)
            DashCamUtils.sendAutoRefresh(activity)
        }

        /**
         * On error only the dialog is hidden, and the local device record is kept.
         */
        override fun onError(code: Int, s: String?) {
            if (activity is BaseProjectActivity) {
                activity.hideProgressDialog()
            }
        }
    }
}
