/*
 * Answers method calls that arrive from Flutter over a BridgeChannel and pushes native events back
 * over that channel. onMethodCall matches the method name against a table of handlers. Each
 * handler reads the call arguments and works with device plugins, the dash-cam provider, login
 * state, shared preferences or the current activity. Each then answers through the MethodResult,
 * some at once and some later from a coroutine or a dialog button. The channel, the plugin table
 * and the provider sit in the companion object, so every instance shares them. attach must run
 * before native events can reach Flutter, and detach clears the channel and cancels this
 * instance's coroutine scope.
 */
package com.mibetro.midrive.app.flutter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.alibaba.fastjson.JSON
import com.mibetro.midrive.app.browser.WebViewActivity
import com.mibetro.midrive.app.model.UserConfigResult
import com.mibetro.midrive.app.retrofit.ApiBridge
import com.mibetro.midrive.app.service.AppConfigManager
import com.mibetro.midrive.app.service.DataManager
import com.mibetro.midrive.app.service.LoginManager2
import com.mibetro.midrive.app.start.login.ui.LoginActivity
import com.mibetro.midrive.app.start.login.ui.RegisterOrResetActivity
import com.mibetro.midrive.app.utils.AppUtils
import com.mibetro.midrive.app.utils.DeviceListConfigManager
import com.mibetro.midrive.app.utils.LanguageManager
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.R
import com.mibetro.midrive.base.bus.LiveDataBus
import com.mibetro.midrive.base.model.DeviceType
import com.mibetro.midrive.base.service.IPlatformPlugin
import com.mibetro.midrive.base.ui.ActivityManager
import com.mibetro.midrive.base.ui.CustomActivity
import com.mibetro.midrive.base.ui.route.IDashCamBridgeProvide
import com.mibetro.midrive.base.ui.view.ToastManager
import com.mibetro.midrive.base.ui.view.MessageDialog
import com.mibetro.midrive.base.ui.view.TwoLineDialog
import com.mibetro.midrive.base.utils.DensityUtils
import com.mibetro.midrive.base.utils.FileUtil
import com.mibetro.midrive.base.utils.JsonUtils
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.RouterUtils
import com.mibetro.midrive.base.utils.SharedPrefsUtil
import com.mibetro.midrive.base.utils.UnitManager
import com.google.gson.JsonParser
import com.gyf.immersionbar.ImmersionBar
import java.io.File
import java.util.Date
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import analytics.AppConstants
import com.mibetro.midrive.app.flutter.bridge.BridgeCall
import com.mibetro.midrive.app.flutter.bridge.BridgeChannel
import com.mibetro.midrive.app.flutter.bridge.BridgeLifecycle
import com.mibetro.midrive.app.flutter.bridge.BridgeMethodHandler
import com.mibetro.midrive.app.flutter.bridge.MethodResult

/**
 * context may be null; the shared-preference helpers then fall back to the application context,
 * while handlers that start activities or reach DataManager use it as given.
 */
class AppBridge(private val context: Context?) :
    BridgeMethodHandler, BridgeLifecycle {

    /**
     * Runs on the main thread under a SupervisorJob, so one failing launch does not cancel the
     * others. detach cancels it and attach replaces it.
     */
    private var scope: CoroutineScope = createScope()

    /**
     * Holds the most recent dialog built by showAlertDialog so cancelAlertDialog can cancel it;
     * each new showAlertDialog overwrites the reference without dismissing the previous dialog.
     */
    var alertDialog: MessageDialog? = null
    /**
     * Tracks the one permission tip this bridge shows, so a new tip or dismissPermissionTip can
     * close the current one first.
     */
    private var permissionTip: TwoLineDialog? = null

    /**
     * Always shows the toast with the application context, whatever context this bridge was built
     * with.
     */
    fun showToast(msg: String?) {
        ToastManager.getInstance().showToast(BaseApplication.getAppContext(), msg)
    }

    /**
     * Reads from the default shared preferences and returns what SharedPrefsUtil gives back for
     * key, or defaultValue as SharedPrefsUtil applies it.
     */
    private fun readSharedPref(key: String, defaultValue: Any?): Any {
        return SharedPrefsUtil.getDefault(context ?: BaseApplication.getAppContext(), key, defaultValue)
    }

    private fun writeSharedPref(key: String, value: Any?) {
        SharedPrefsUtil.putDefault(context ?: BaseApplication.getAppContext(), key, value)
    }

    /**
     * The channel goes into the companion, so attaching any instance replaces the channel that
     * every static sender uses.
     */
    override fun attach(channel: BridgeChannel?) {
        // WifiStateFlutterNotifier is only attached when both a channel and a context are present.
        flutterChannel = channel
        channel?.let { BridgeChannel ->
            context?.let { ctx ->
                WifiStateFlutterNotifier.attach(ctx, BridgeChannel)
            }
        }
        // A scope cancelled by an earlier detach cannot launch new coroutines, so a fresh one is
        // built when this bridge is attached again.
        if (!scope.isActive) {
            scope = createScope()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onMethodCall(call: BridgeCall, result: MethodResult) {
        // Arguments are logged in full, including shared-preference values and device JSON.
        AppLogger.debugTag(TAG, "onMethodCall method:${call.method} arguments:${call.arguments}")
        // An empty or null method name gets notImplemented before the table is built.
        if (TextUtils.isEmpty(call.method)) {
            result.notImplemented()
            return
        }
        // A new anonymous HashMap of method name to Runnable is built on every call and indexed by
        // call.method; a name with no entry falls through the elvis to notImplemented. Each
        // handler owns the reply, so it must call success, error or notImplemented itself,
        // sometimes later from a coroutine or a dialog click.
        object : HashMap<String, Runnable>() {
            init {
                put("showToast") { handleShowToast(this@AppBridge, call, result) }
                put("moveTaskToBack") { handleMoveTaskToBack(result) }
                put("getAppConfigInfo") { handleGetAppConfigInfo(result) }
                put("getUserAccessToken") { handleGetUserAccessToken(result) }
                put("getAppServiceTsInterval") { replyServiceTsInterval(result) }
                put("getAppDistanceUnit") { replyAppDistanceUnit(result) }
                put("showPermissionTip") { handleShowPermissionTip(call, this@AppBridge, result) }
                put("dismissPermissionTip") { handleDismissPermissionTip(this@AppBridge, result) }
                put("addDeviceItem") { handleAddDeviceItem(call, result) }
                put("updateDeviceDetail") { handleUpdateDeviceDetail(call, result) }
                put("jumpToUrl") { handleJumpToUrl(call, result, this@AppBridge) }
                put("openExternalBrowser") { handleOpenExternalBrowser(call, result, this@AppBridge) }
                put("startScanQRCodePage") { handleStartScanQrCode(result) }
                put("getDeviceDetail") { handleGetDeviceDetail(call, result) }
                put("clearDeviceList") { handleClearDeviceList(call, result) }
                put("removeDeviceInfo") { handleRemoveDeviceInfo(call, result) }
                put("removeDeviceByTimestamp") { handleRemoveDeviceByTimestamp(call, result) }
                put("showAlertDialog") { handleShowAlertDialog(call, this@AppBridge, result) }
                put("cancelAlertDialog") { handleCancelAlertDialog(this@AppBridge) }
                put("onNetworkError") { handleNetworkError(result, call) }
                put("updateStatusBarStyle") { handleUpdateStatusBarStyle(call, result) }
                put("updateOfflineDeviceReportType") { handleUpdateOfflineReportType(call, result) }
                put("getAppLanguageRegion") { handleGetLanguageRegion(result) }
                put("appLoginUserInfo") { handleAppLoginUserInfo(this@AppBridge, result) }
                put("gotoDomesticLoginPage") { handleGotoLoginPage(result) }
                put("getSupportFlutterFence") { handleGetSupportFlutterFence(result) }
                put("getDeviceLog") { handleGetDeviceLog(call, this@AppBridge, result) }
                put("synUserConfig") { handleSynUserConfig(call, result, this@AppBridge) }
                put("isExistDeviceFromNative") { handleIsDeviceExisting(result) }
                put("logoutApp") { handleLogoutApp(result) }
                put("syncNativeCloudTime") { handleSyncCloudTime(call, result, this@AppBridge) }
                put("getNativeSharedPref") { handleGetNativeSharedPref(call, result, this@AppBridge) }
                put("setNativeSharedPref") { handleSetNativeSharedPref(call, result, this@AppBridge) }
            }
        }[call.method]?.run() ?: result.notImplemented()
    }

    /**
     * Replies with the last delta stored in AppConstants.cloudTimeDelta; it is only updated here
     * by syncNativeCloudTime.
     */
    private fun replyServiceTsInterval(result: MethodResult) {
        result.success(AppConstants.cloudTimeDelta)
    }

    /**
     * Expects the server time in milliseconds as a bare Number. Example: local clock 1,000,600 and
     * server 1,000,000 give a delta of 600, so the local clock is 600 ms ahead.
     */
    private fun handleSyncCloudTime(call: BridgeCall, result: MethodResult, bridge: AppBridge) {
        val cloudMs = (call.arguments as? Number)?.toLong()
        // Zero, negative, null or non-numeric arguments leave the stored delta unchanged and reply
        // INVALID_ARGUMENTS.
        if (cloudMs != null && cloudMs > 0L) {
            AppConstants.cloudTimeDelta = System.currentTimeMillis() - cloudMs
            // The new delta is pushed back to Flutter, persisted under saved.cloud.time.delta and
            // handed to ApiBridge as a Date, all before the reply.
            sendServiceTsInterval(AppConstants.cloudTimeDelta)
            bridge.writeSharedPref("saved.cloud.time.delta", AppConstants.cloudTimeDelta)
            ApiBridge.requireInstance().setServerDate(Date(cloudMs))
            result.success(null)
        } else {
            result.error("INVALID_ARGUMENTS", "serverTs required", null)
        }
    }

    private fun replyAppDistanceUnit(result: MethodResult) {
        result.success(
            UnitManager.getCurrentUnitLabel()
        )
    }

    /**
     * Missing or non-String title and description become empty text rather than an error; the
     * reply is always success with null.
     */
    private fun handleShowPermissionTip(call: BridgeCall, bridge: AppBridge, result: MethodResult) {
        val map = call.arguments as? Map<*, *>
        val title = map?.get("title") as? String ?: ""
        val description = map?.get("description") as? String ?: ""
        // The dialog work runs on the main-thread scope, so the reply arrives after the 50 ms
        // delay and not at once.
        scope.launch {
            delay(50L)
            // The current activity is read after the delay, so the tip attaches to whichever
            // activity is on top at that moment.
            val activity = ActivityManager.getInstance().currentActivity
            if (activity == null) {
                AppLogger.warnTag("AppBridge", "showPermissionTip: no host activity")
                result.success(null)
                return@launch
            }
            // Any earlier tip is dismissed first, so at most one tip is tracked at a time.
            bridge.permissionTip?.dismiss()
            // Anchored at the top of the screen with a vertical offset of 44 dp converted to
            // pixels.
            val dialog = TwoLineDialog(
                activity,
                Gravity.TOP,
                DensityUtils.dpToPx(44f)
            )
            dialog.setText(title, description)
            // show can throw BadTokenException when the activity's window is no longer valid; that
            // case is logged and the handler still replies success.
            try {
                dialog.show()
            } catch (e: WindowManager.BadTokenException) {
                AppLogger.warnTag("AppBridge", "showPermissionTip BadToken", e)
                bridge.permissionTip = null
            }
            bridge.permissionTip = dialog
            result.success(null)
        }
    }

    /**
     * Replies success even when no tip is showing.
     */
    private fun handleDismissPermissionTip(bridge: AppBridge, result: MethodResult) {
        bridge.permissionTip?.dismiss()
        bridge.permissionTip = null
        result.success(null)
    }

    /**
     * Takes the type, module, did, startTime, endTime and detailJson arguments. Devices bound in
     * the time range are cleared through the dash-cam provider, then the device is written through
     * the plugin registered for the type and module pair.
     */
    private fun handleAddDeviceItem(call: BridgeCall, result: MethodResult) {
        val map = call.arguments as? Map<*, *>
        if (map == null) {
            result.error("INVALID_ARGUMENTS", "===> Arguments cannot be null", null)
            return
        }

        // A missing or non-numeric type or module becomes 0, which then usually finds no plugin
        // and ends in PLUGIN_NOT_FOUND.
        val type = (map["type"] as? Number)?.toInt() ?: 0
        val module = (map["module"] as? Number)?.toInt() ?: 0
        val did = (map["did"] as? String) ?: ""
        // var because the bind-time check below can move it later. Example: startTime 1000 and an
        // existing bind time 1500 give a removal range starting at 1500.
        var deleteStartTime = (map["startTime"] as? Number)?.toLong() ?: 0L
        val deleteEndTime = (map["endTime"] as? Number)?.toLong() ?: 0L
        val detailJson = map["detailJson"] as? String

        if (detailJson.isNullOrEmpty()) {
            AppLogger.errorTag("AppBridge", "addDeviceItem: detailJson is null or empty")
            result.error("INVALID_ARGUMENTS", "===> detailJson cannot be null or empty", null)
            return
        }

        // The type and module pair is the key into the shared plugin table.
        val deviceId = DeviceType(type, module)
        val platformPlugin = platformPlugins[deviceId]

        // A device bound later than the requested start time moves the start of the removal range
        if (did.isNotEmpty() && platformPlugin != null) {
            val existingDevice = platformPlugin.getDevice(did)
            val bindTime = existingDevice?.getBindTime()
            if (bindTime != null && bindTime > deleteStartTime) {
                AppLogger.debugTag("AppBridge", "addDeviceItem: adjust deleteStartTime $deleteStartTime -> $bindTime")
                deleteStartTime = bindTime
            }
        }

        // Remove device info before adding, regardless of existence
        if (dashCamProvider != null) {
            // Remove by timestamp range (from startTime to endTime)
            if (deleteStartTime > 0) {
                AppLogger.debugTag("AppBridge", "addDeviceItem: removeDeviceByTimestamp before add, startTime=$deleteStartTime, endTime=$deleteEndTime")
                dashCamProvider?.deleteDevicesInBindTimeRange(deleteStartTime, deleteEndTime)
            }
        }

        // Add device: call updateDevice with detailJson
        if (platformPlugin != null) {
            AppLogger.debugTag("AppBridge", "===>addDeviceItem: found plugin=${platformPlugin.getPlugin()} detailJson:$detailJson")
            // The reply is true only when updateDevice returns a device; a null return is reported
            // as UPDATE_FAILED after the range removal has already run.
            val device = platformPlugin.updateDevice(detailJson)
            if (device != null) {
                AppLogger.debugTag("AppBridge", "===>addDeviceItem: success, device=${device.getName()}")
                result.success(true)
            } else {
                AppLogger.errorTag("AppBridge", "===>addDeviceItem: updateDevice returned null")
                result.error("UPDATE_FAILED", "Failed to add device", null)
            }
        } else {
            AppLogger.errorTag("AppBridge", "addDeviceItem: no plugin found for deviceType=$deviceId")
            result.error("PLUGIN_NOT_FOUND", "===>No plugin found for device type: $deviceId", null)
        }
    }

    /**
     * Forwards the detail to the matching plugin; when no plugin is registered for the pair the
     * call does nothing but still replies true.
     */
    private fun handleUpdateDeviceDetail(call: BridgeCall, result: MethodResult) {
        try {
            val map = call.arguments as? Map<*, *>
            if (map == null) {
                result.error("INVALID_ARGUMENTS", "Arguments cannot be null", null)
                return
            }
            // A missing or non-Boolean isOnline is treated as false.
            val isOnline = map["isOnline"] as? Boolean ?: false
            val type = (map["type"] as? Number)?.toInt() ?: 0
            val module = (map["module"] as? Number)?.toInt() ?: 0
            val did = map["did"] as? String ?: ""
            val detailJson = map["detailJson"] as? String
            AppLogger.debugTag("AppBridge", "===>updateDeviceDetail: isOnline=$isOnline, type=$type, module=$module, did=$did detailJson:$detailJson")
            if (detailJson.isNullOrEmpty()) {
                AppLogger.errorTag("AppBridge", "updateDeviceDetail: detailJson is null or empty")
                result.error("INVALID_ARGUMENTS", "detailJson cannot be null or empty", null)
                return
            }
            val deviceId = DeviceType(type, module)
            val platformPlugin = platformPlugins[deviceId]
            platformPlugin?.updateDeviceDetail(isOnline, type, module, did, detailJson)
            result.success(true)
        } catch (e: Exception) {
            AppLogger.errorTag("AppBridge", "updateDeviceDetail: exception=${e.message}")
            e.printStackTrace()
            result.error("EXCEPTION", "Exception occurred: ${e.message}", null)
        }
    }

    /**
     * The argument is cast straight to String?, so a non-String argument throws instead of
     * replying.
     */
    private fun handleShowToast(bridge: AppBridge, call: BridgeCall, result: MethodResult) {
        bridge.showToast(call.arguments as String?)
        result.success(null)
    }

    /**
     * Sends the resumed activity's task to the background; the reply is null even when no activity
     * is resumed.
     */
    private fun handleMoveTaskToBack(result: MethodResult) {
        ActivityManager.getInstance().resumedActivityRef?.get()?.moveTaskToBack(true)
        result.success(null)
    }

    /**
     * Opens the URL in the in-app WebViewActivity under the url extra; only a String argument is
     * accepted.
     */
    private fun handleJumpToUrl(call: BridgeCall, result: MethodResult, bridge: AppBridge) {
        val url = call.arguments as? String
        if (url == null) {
            result.error("INVALID_ARGUMENTS", "===> url cannot be null", null)
            return
        }
        val intent = Intent(bridge.context, WebViewActivity::class.java)
        // NEW_TASK lets the activity start from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("url", url)
        bridge.context?.startActivity(intent)
        result.success(true)
    }

    /**
     * The optional paramJson is only written to the log on failure; it is not passed to the
     * browser.
     */
    private fun handleOpenExternalBrowser(call: BridgeCall, result: MethodResult, bridge: AppBridge) {
        val map = call.arguments as? Map<*, *>
        val url = map?.get("url") as? String
        val paramJson = map?.get("paramJson") as? String
        if (url == null) {
            result.error("INVALID_ARGUMENTS", "===> url cannot be null", null)
            return
        }

        try {
            // ACTION_VIEW hands the URL to whatever app resolves it; a failure such as no matching
            // app is caught below and returned as EXCEPTION.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            bridge.context?.startActivity(intent)
            result.success(true)
        } catch (e: Exception) {
            AppLogger.errorTag("AppBridge", "openExternalBrowser: exception=${e.message}, paramJson=$paramJson")
            result.error("EXCEPTION", "Failed to open browser: ${e.message}", null)
        }
    }

    /**
     * Asks for the camera permission on the resumed activity and passes openQrCodePage as the
     * first callback of requestPermissions.
     */
    private fun handleStartScanQrCode(result: MethodResult) {
        ActivityManager.getInstance().resumedActivityRef?.get()?.let { activity ->
            activity.requestPermissions({
                openQrCodePage(activity)
            }, null, Manifest.permission.CAMERA)
        }
        // The reply is true at once, before the permission outcome is known and even when no
        // activity is resumed.
        result.success(true)
    }

    private fun openQrCodePage(activity: CustomActivity) {
        RouterUtils.navigate("/app_second/qrcode", activity)
    }

    /**
     * All three keys must be present, but a present key with a wrong value type still passes: type
     * and module fall back to 0 and did to null.
     */
    private fun handleGetDeviceDetail(call: BridgeCall, result: MethodResult) {
        val map = call.arguments as? Map<*, *>
        if (map == null || !map.containsKey("type") || !map.containsKey("module") || !map.containsKey("did")) {
            result.error("INVALID_ARGUMENTS", "===> type, module or did cannot be null", null)
            return
        }
        val deviceId = DeviceType(
            (map["type"] as? Number)?.toInt() ?: 0,
            (map["module"] as? Number)?.toInt() ?: 0
        )
        val platformPlugin = platformPlugins[deviceId]
        val device = platformPlugin?.getDevice(map["did"] as? String)
        // Replies the string true, not a Boolean, when the plugin finds the device, and null
        // otherwise, including when no plugin matches.
        result.success(if (device != null) "true" else null)
    }

    private fun handleClearDeviceList(call: BridgeCall, result: MethodResult) {
        // Only an Int argument reaches deleteLocalDevices. The reply is true either way.
        val userId = call.arguments as? Int
        userId?.let {
            dashCamProvider?.deleteLocalDevices(it)
        }
        result.success(true)
    }

    /**
     * Requires type, module and did keys; deletion goes through the dash-cam provider, not through
     * the matching plugin.
     */
    private fun handleRemoveDeviceInfo(call: BridgeCall, result: MethodResult) {
        val map = call.arguments as? Map<*, *>
        if (map == null || !map.containsKey("type") || !map.containsKey("module") || !map.containsKey("did")) {
            result.error("INVALID_ARGUMENTS", "===> type, module or did cannot be null", null)
            return
        }
        val type = (map["type"] as? Number)?.toInt() ?: 0
        val module = (map["module"] as? Number)?.toInt() ?: 0
        val did = map["did"] as? String
        val platformPlugin = platformPlugins[DeviceType(type, module)]
        // The reply reflects only whether a provider exists, not the outcome of the deletion.
        if (dashCamProvider != null) {
            dashCamProvider!!.deleteDevice(type, module, did)
            AppLogger.debug("===> native delete device success, type=$type, module=$module, did=$did")
            result.success(true)
        } else {
            AppLogger.debug("===> native delete device error")
            result.success(false)
        }
    }

    /**
     * 根据startTime和endTime删除设备信息
     */
    private fun handleRemoveDeviceByTimestamp(call: BridgeCall, result: MethodResult) {
        // Every path replies true, even invalid arguments or a missing provider, so the caller
        // cannot tell whether anything was deleted.
        val map = call.arguments as? Map<*, *>
        if (map == null || !map.containsKey("startTime") || !map.containsKey("endTime")) {
            AppLogger.errorTag("AppBridge", "removeDeviceByTimestamp: invalid arguments, map=$map")
            result.success(true)
            return
        }
        // Present keys with non-numeric values become 0 and are still passed on to the provider.
        val startTime = (map["startTime"] as? Number)?.toLong() ?: 0L
        val endTime = (map["endTime"] as? Number)?.toLong() ?: 0L
        AppLogger.debugTag("AppBridge", "removeDeviceByTimestamp: startTime=$startTime, endTime=$endTime")
        val provider = dashCamProvider
        if (provider != null) {
            provider.deleteDevicesInBindTimeRange(startTime, endTime)
            AppLogger.debugTag("AppBridge", "removeDeviceByTimestamp: success")
        } else {
            AppLogger.errorTag("AppBridge", "removeDeviceByTimestamp: dashCamBridgeProvider is null")
        }
        result.success(true)
    }

    /**
     * Replies with the text read from the asset config/app_config.json, or an error when that read
     * yields null.
     */
    private fun handleGetAppConfigInfo(result: MethodResult) {
        val content = readAssetText("config/app_config.json")
        if (content != null) {
            // toJSONString on a String logs it as a quoted JSON string literal.
            AppLogger.debug("Native getAppConfigInfo ===> appConfig:${JSON.toJSONString(content)}")
            result.success(content)
        } else {
            result.error("getAppConfigInfo", "appConfig is null", null)
        }
    }

    /**
     * The reply is sent only when a button is tapped, so the Flutter call stays pending while the
     * dialog is open. In two-button mode with no right-button text no buttons are added.
     */
    private fun handleShowAlertDialog(call: BridgeCall, bridge: AppBridge, result: MethodResult) {
        // 创建参数提取函数
        val extractParam = { key: DialogArgKey, defaultValue: Any? ->
            val map = call.arguments as? Map<*, *>
            if (map?.containsKey(key.value) == true) map[key.value] else defaultValue
        }

        // 提取参数
        val message = extractParam(DialogArgKey.MESSAGE, null) as? String
        // extractParam returns the default only when the key is absent; a key present with a null
        // value yields null.
        val title = extractParam(DialogArgKey.TITLE, null) as? String
        val subtitle = extractParam(DialogArgKey.SUBTITLE, null) as? String
        // The default is the resource id of R.color.black; a supplied value must be an Int or the
        // hard cast throws.
        val subtitleColor = extractParam(DialogArgKey.SUBTITLE_COLOR, R.color.black) as Int
        val rightButtonText = extractParam(DialogArgKey.RIGHT_BTN_MSG, null) as? String
        val leftButtonText = extractParam(DialogArgKey.LEFT_BTN_MSG, null) as? String
        // Only a real true Boolean enables the option; a missing key, null or non-Boolean value
        // all mean false.
        val isCloseButton = extractParam(DialogArgKey.SHOW_CLOSE_ICON, false) as? Boolean == true
        val isSingleButton = extractParam(DialogArgKey.SINGLE_BTN, false) as? Boolean == true
        // Used only in single-button mode; a missing text becomes an empty label.
        val singleButtonText = extractParam(DialogArgKey.SINGLE_BTN_TEXT, null) as? String

        // 配置对话框
        bridge.alertDialog = MessageDialog(ActivityManager.getInstance().resumedActivityRef?.get()).apply {
            title?.let { setDialogTitle(it) }
            message?.let { setMessage(it) }
            subtitle?.let { setSubTitle(it, subtitleColor) }

            if (isCloseButton) {
                showCloseButton()
            }

            // Single-button mode ignores the left and right texts entirely.
            if (isSingleButton) {
                setSingleButton(singleButtonText ?: "") { view ->
                    onSingleButtonConfirm(result, view)
                }
            } else {
                // 双按钮模式
                if (rightButtonText != null) {
                    // Both buttons are added only when rightButtonText is set; leftButtonText may
                    // be null here.
                    setLeftButton(leftButtonText) { view ->
                        onCancelButtonClick(result, view)
                    }

                    setRightButton(rightButtonText) { view ->
                        onConfirmButtonClick(result, view)
                    }
                }
            }
        }

        // 显示对话框
        bridge.alertDialog?.show()
    }

    // 提取单按钮确认事件处理
    private fun onSingleButtonConfirm(result: MethodResult, view: View) {
        // The single button and the right button both answer with CONFIRM; only the left button
        // answers CANCEL.
        result.success(DialogAction.CONFIRM.value)
    }

    // 提取取消按钮点击事件处理
    private fun onCancelButtonClick(result: MethodResult, view: View) {
        result.success(DialogAction.CANCEL.value)
    }

    // 提取确认按钮点击事件处理
    private fun onConfirmButtonClick(result: MethodResult, view: View) {
        result.success(DialogAction.CONFIRM.value)
    }

    /**
     * Cancels the last dialog but sends no reply itself; the pending showAlertDialog result is not
     * answered by this path.
     */
    private fun handleCancelAlertDialog(bridge: AppBridge) {
        bridge.alertDialog?.cancel()
    }

    /**
     * Turns Flutter-side network error codes into app-wide LiveDataBus events; while a login or
     * register screen is resumed the error is acknowledged with null and nothing is posted.
     */
    private fun handleNetworkError(result: MethodResult, call: BridgeCall) {
        try {
            val activity = ActivityManager.getInstance().resumedActivityRef.get()
            if (activity is LoginActivity || activity is RegisterOrResetActivity) {
                result.success(null)
                return
            }

            // errorCode must arrive as an Int; any other type or a missing key skips both branches
            // and replies null.
            val map = call.arguments as? Map<*, *>
            val errorCode = map?.get("errorCode") as? Int
            val errorMessage = map?.get("errorMessage") as? String
            // Code 500001 posts an empty string on app_login_expired.
            if (errorCode == 500001) {
                LiveDataBus.getInstance().with("app_login_expired", String::class.java).postValue("")
            } else if (errorCode == 500006) {
                // Code 500006 parses responseJson; unparsable or missing JSON throws and is
                // reported as NETWORK_ERROR by the catch below.
                val destroyJSONObj = JsonParser.parseString(map?.get("responseJson") as? String)
                    .asJsonObject
                // A deleteDate is posted as a Long on app_account_remove; without it the reply is
                // an error and nothing is posted.
                if (destroyJSONObj.has("deleteDate") && destroyJSONObj["deleteDate"] != null) {
                    val ts = destroyJSONObj["deleteDate"].asLong
                    LiveDataBus.getInstance().with("app_account_remove", Long::class.java)
                        .postValue(ts)
                } else {
                    result.error("NETWORK_ERROR", "===> deleteDate cannot be null", null)
                    return
                }
            }
            result.success(null)
        } catch (e: Exception) {
            result.error("NETWORK_ERROR", e.message, null)
        }
    }

    /**
     * Switches the resumed activity's status bar between dark and light font through ImmersionBar.
     */
    private fun handleUpdateStatusBarStyle(call: BridgeCall, result: MethodResult) {
        val map = call.arguments as? Map<*, *>
        // Defaults to dark font when the key is missing or its value is not a Boolean.
        val isDark = if (map?.containsKey("isDark") == true) map["isDark"] as? Boolean ?: true else true
        ActivityManager.getInstance().resumedActivityRef?.get()?.let { activity ->
            ImmersionBar.with(activity).statusBarDarkFont(isDark).init()
        }
        result.success(null)
    }

    /**
     * Replies null when no user token exists; the log records only whether a token was found.
     */
    private fun handleGetUserAccessToken(result: MethodResult) {
        val accessToken = LoginManager2.getInstance().userToken?.token
        AppLogger.debugTag("===>", "getUserAccessToken: hasToken=${accessToken != null}")
        result.success(accessToken)
    }

    /**
     * Unlike handlers that accept any Number, type and module must arrive as Int here or the call
     * is rejected.
     */
    private fun handleUpdateOfflineReportType(call: BridgeCall, result: MethodResult) {
        val map = call.arguments as? Map<*, *>
        val type = map?.get("type") as? Int
        val module = map?.get("module") as? Int
        val deviceId = map?.get("deviceId") as? String
        val reportType = map?.get("reportType") as? Boolean

        if (type == null || module == null || deviceId == null || reportType == null) {
            result.error("updateOfflineDeviceReportType", "type, module, deviceId, reportType cannot be null", null)
            return
        }

        val deviceType = DeviceType(type, module)
        val platformPlugin = platformPlugins[deviceType]
        // The stored flag is the inverse of reportType, so true from Flutter is passed as false.
        platformPlugin?.updateOfflineDeviceLocalData(type, module, deviceId, !reportType)
        result.success(null)
    }

    /**
     * Builds a language_COUNTRY tag from the current locale. Example: language zh and country CN
     * give zh_CN, and an empty country gives just zh.
     */
    private fun handleGetLanguageRegion(result: MethodResult) {
        val (language, country) = LanguageManager.getCurrentLocale().let {
            Pair(it.language, it.country)
        }

        val region = if (country.isNullOrEmpty()) {
            language
        } else {
            "${language}_$country"
        }
        result.success(region)
    }

    /**
     * Replies a JSON string that always has isLogin; userId and accessToken are added only when
     * logged in, and email and mobile only when an account user is also stored.
     */
    private fun handleAppLoginUserInfo(bridge: AppBridge, result: MethodResult) {
        val loginUserInfo = mutableMapOf<String, Any?>()
        val isLogin = LoginManager2.getInstance().isLoggedIn()
        loginUserInfo["isLogin"] = isLogin
        if (isLogin) {
            loginUserInfo["userId"] = LoginManager2.getInstance().userToken.userID
            loginUserInfo["accessToken"] = LoginManager2.getInstance().userToken.token

            // Uses the constructor context, which may be null here, unlike the shared-preference
            // helpers that fall back to the application context.
            val dataManager = DataManager.getInstance(bridge.context)
            dataManager.getAccountUser()?.let {
                loginUserInfo["email"] = it.email
                loginUserInfo["mobile"] = it.mobile
            }
        }
        result.success(JsonUtils.toJson(loginUserInfo))
    }

    /**
     * Routes to /app/login and replies true without waiting for the navigation.
     */
    private fun handleGotoLoginPage(result: MethodResult) {
        RouterUtils.navigate("/app/login", true)
        result.success(true)
    }

    /**
     * Replies with isFeatureSupported for the flutter_fence feature key.
     */
    private fun handleGetSupportFlutterFence(result: MethodResult) {
        result.success(
            AppUtils.isFeatureSupported(
                BaseApplication.getAppContext(),
                "flutter_fence"
            )
        )
    }

    /**
     * A non-Map argument returns without any reply; a Map without a String did gets
     * INVALID_ARGUMENTS.
     */
    private fun handleGetDeviceLog(call: BridgeCall, bridge: AppBridge, result: MethodResult) {
        val map = call.arguments as? Map<*, *> ?: return
        val logType = (map["type"] as? Number)?.toInt() ?: 0
        val logModule = (map["module"] as? Number)?.toInt() ?: 0
        val logDid = map["did"] as? String
        if (logDid == null) {
            result.error("INVALID_ARGUMENTS", "did required", null)
            return
        }

        // The file search runs on IO. The reply is then always success, carrying JSON with "success"
        // and, when a file is found, "filePath".
        scope.launch {
            // The directory search is file I/O, so it runs on Dispatchers.IO, and the reply comes
            // back on the main-thread scope.
            val logPath = withContext(Dispatchers.IO) {
                val deviceType = DeviceType(logType, logModule)
                // The plugin name acts as the file-name prefix; with no matching plugin the prefix
                // is empty.
                val pluginName = platformPlugins[deviceType]?.getPluginName() ?: ""
                bridge.findLogFile(logDid, pluginName, FileUtil.getFilesSubPath("device_log"))
            }

            if (logPath != null) {
                result.success(
                    JsonUtils.toJson(
                        mapOf(
                            "success" to true,
                            "filePath" to logPath.absolutePath
                        )
                    )
                )
            } else {
                result.success(
                    JsonUtils.toJson(
                        mapOf("success" to false)
                    )
                )
            }
        }
    }

    /**
     * Looks for <deviceLogDir>/<logDid>/ and returns the first regular file whose name starts with
     * productCode, or null when the directory, the did folder or a match is missing.
     */
    private fun findLogFile(logDid: String, productCode: String, deviceLogDir: String): File? {
        val dir = File(deviceLogDir)
        if (!dir.exists()) {
            return null
        }

        val did = logDid
        val dirList = dir.listFiles { file -> file.isDirectory && file.name == did }

        // When several files match, the one returned depends on listFiles order, which
        // java.io.File does not define.
        return dirList?.firstOrNull()?.listFiles { file -> file.isFile && file.name.startsWith(productCode)}?.firstOrNull()
    }

    /**
     *  同步APP配置到Native
     */
    private fun handleSynUserConfig(call: BridgeCall, result: MethodResult, bridge: AppBridge) {
        // Takes the config as a JSON string, stores it in AppConfigManager and mirrors the beta
        // module list into shared preferences; a parse or store failure becomes SYN_USER_CONFIG.
        val userConfigBody = call.arguments as? String
        if (userConfigBody == null) {
            result.error("INVALID_ARGUMENTS", "userConfigBody required", null)
            return
        }
        try {
            val userConfigResult = JsonUtils.fromJson<UserConfigResult>(userConfigBody, UserConfigResult::class.java)
            AppConfigManager.getInstance().setUserConfig(userConfigResult as UserConfigResult)
            // Reload runs after the new config is stored in AppConfigManager.
            DeviceListConfigManager.reload()

            // An empty or missing beta list writes an empty string, replacing any list saved
            // earlier.
            if (!userConfigResult.betaDeviceModuleList.isNullOrEmpty()) {
                bridge.writeSharedPref("saved.app.beta.list", JsonUtils.toJson(userConfigResult.betaDeviceModuleList))
            } else {
                bridge.writeSharedPref("saved.app.beta.list", "")
            }

            result.success(true)
        } catch (e: Exception) {
            AppLogger.errorTag("AppBridge", "synUserConfig: exception=${e.message}")
            result.error("SYN_USER_CONFIG", e.message, null)
        }
    }

    /**
     * 获取本地设备是否存在
     */
    private fun handleIsDeviceExisting(result: MethodResult) {
        // True as soon as any registered plugin reports a non-empty device list; a plugin mapped
        // under several types may be asked more than once.
        val hasDevices = platformPlugins.values.any { platformPlugin ->
            val devices = platformPlugin.getDevices()
            !devices.isNullOrEmpty()
        }
        result.success(hasDevices)
    }

    /**
     * Calls onAppResume on the application object, then replies null.
     */
    private fun handleLogoutApp(result: MethodResult) {
        // 退出登录
        BaseApplication.fromContext(BaseApplication.getAppContext()).onAppResume()
        result.success(null)
    }

    /**
     * Replies with the stored value for key, using the supplied defaultValue or an empty string
     * when none is given.
     */
    private fun handleGetNativeSharedPref(call: BridgeCall, result: MethodResult, bridge: AppBridge) {
        val map = call.arguments as? Map<*, *>
        val key = map?.get("key") as? String
        if (key == null) {
            result.error("INVALID_ARGUMENTS", "key required", null)
            return
        }
        val defaultValue = map?.get("defaultValue")
        result.success(bridge.readSharedPref(key, defaultValue ?: ""))
    }

    /**
     * A null value is rejected, so a key cannot be cleared through this call; any non-null value
     * is passed to SharedPrefsUtil as is.
     */
    private fun handleSetNativeSharedPref(call: BridgeCall, result: MethodResult, bridge: AppBridge) {
        val map = call.arguments as? Map<*, *>
        val key = map?.get("key") as? String
        val value = map?.get("value")
        if (key == null || value == null) {
            result.error("INVALID_ARGUMENTS", "key and value required", null)
            return
        }
        bridge.writeSharedPref(key, value)
        result.success(null)
    }

    /**
     * Clears the shared channel even if another instance attached it later, so static senders go
     * silent until the next attach.
     */
    override fun detach() {
        WifiStateFlutterNotifier.detach(context)
        flutterChannel = null
        // Cancels coroutines still running here, such as a pending permission tip or log search,
        // which then never reply.
        scope.cancel()
    }

    /**
     * Holds the state shared by all bridges and the native-to-Flutter senders; the public
     * JvmStatic functions forward to private senders that do nothing while no channel is attached.
     */
    companion object {
        private const val TAG = "AppBridge"
        @JvmStatic
        fun updateAppServiceTsInterval(ts: Long) {
            sendServiceTsInterval(ts)
        }
        @JvmStatic
        fun updateAppConfigInfo(appConfig: String) {
            postAppConfigInfo(appConfig)
        }
        @JvmStatic
        fun updateUserAccessToken(token: String) {
            sendUserAccessToken(token)
        }
        @JvmStatic
        fun removeDeviceInfo(userId: Int, type: Int, deviceModule: Int, deviceId: String) {
            sendRemoveDeviceInfo(userId, type, deviceModule, deviceId)
        }

        @JvmStatic
        fun updateDeviceInfo(userId: Int, type: Int, deviceModule: Int, deviceId: String, deviceInfo: String) {
            sendUpdateDeviceInfo(userId, type, deviceModule, deviceId, deviceInfo)
        }

        @JvmStatic
        fun addDeviceInfo(userId: Int, type: Int, deviceModule: Int, deviceId: String, deviceInfo: String) {
            sendAddDeviceInfo(userId, type, deviceModule, deviceId, deviceInfo)
        }

        @JvmStatic
        fun updateAppLocale(appLocale: String?) {
            sendAppLocale(appLocale)
        }

        @JvmStatic
        fun updateSystemLocale(sysLocale: String?) {
            sendSystemLocale(sysLocale)
        }

        @JvmStatic
        fun clearCache(time: Long) {
            sendClearCache(time)
        }
        @JvmStatic
        fun resetCache(time: Long?) {
            sendResetCache(time)
        }

        @JvmStatic
        fun signOutApp(time: Long?) {
            sendSignOutApp(time)
        }

        /**
         * Set by attach and cleared by detach; every send reads it at call time through the safe
         * call.
         */
        private var flutterChannel: BridgeChannel? = null

        private fun getFlutterChannel(): BridgeChannel? = flutterChannel

        /**
         * Sends the cloud time delta to Flutter; also called from syncNativeCloudTime right after
         * a new delta is computed.
         */
        private fun sendServiceTsInterval(ts: Long) {
            getFlutterChannel()?.invokeMethod("updateAppServiceTsIntervalN2F", ts)
        }

        private fun sendSystemLocale(sysLocale: String?) {
            getFlutterChannel()?.invokeMethod("updateSystemLocaleN2F", sysLocale)
        }

        private fun sendAppLocale(appLocale: String?) {
            getFlutterChannel()?.invokeMethod("updateAppLocaleN2F", appLocale)
        }

        /**
         * The device fields are sent as one JSON string, not as a map, with deviceInfo kept as an
         * already serialized string inside it.
         */
        private fun sendUpdateDeviceInfo(
            userId: Int, type: Int, deviceModule: Int,
            deviceId: String, deviceInfo: String,
        ) {
            val info: Map<String, Any> = mapOf(
                "userId" to userId,
                "type" to type,
                "module" to deviceModule,
                "deviceId" to deviceId,
                "deviceInfo" to deviceInfo
            )
            AppLogger.debugTag(TAG, "native ===>updateDeviceInfoN2F: ${JsonUtils.toJson(info)}")
            getFlutterChannel()?.invokeMethod("updateDeviceInfoN2F", JsonUtils.toJson(info))
        }

        private fun sendAddDeviceInfo(
            userId: Int, type: Int, deviceModule: Int,
            deviceId: String, deviceInfo: String,
        ) {
            val info: Map<String, Any> = mapOf(
                "userId" to userId,
                "type" to type,
                "module" to deviceModule,
                "deviceId" to deviceId,
                "deviceInfo" to deviceInfo
            )
            AppLogger.debugTag(TAG, " native ===> addDeviceInfoN2F info:${JsonUtils.toJson(info)}")
            getFlutterChannel()?.invokeMethod("addDeviceInfoN2F", JsonUtils.toJson(info))
        }

        private fun sendClearCache(time: Long) {
            getFlutterChannel()?.invokeMethod("clearCacheN2F", time)
        }

        private fun sendResetCache(time: Long?) {
            AppLogger.debugTag(TAG, "resetCacheN2F: userId=$time")
            getFlutterChannel()?.invokeMethod("resetCacheN2F", time)
        }

        private fun sendSignOutApp(time: Long?) {
            getFlutterChannel()?.invokeMethod("signOutAppN2F", time)
        }

        private fun sendUserAccessToken(token: String) {
            AppLogger.debugTag(TAG, "updateUserAccessTokenN2F")
            getFlutterChannel()?.invokeMethod("updateUserAccessTokenN2F", token)
        }

        /**
         * Unlike the other senders, this one posts to the main looper, so the channel call runs on
         * the main thread whatever thread the caller is on, and it reads the channel only when the
         * post runs.
         */
        private fun postAppConfigInfo(appConfig: String) {
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                sendAppConfigInfo(appConfig)
            }
        }

        private fun sendAppConfigInfo(appConfig: String) {
            getFlutterChannel()?.invokeMethod("updateAppConfigInfoN2F", appConfig)
        }

        private fun sendRemoveDeviceInfo(
            userId: Int, type: Int, deviceModule: Int,
            deviceId: String,
        ) {
            AppLogger.debugTag(TAG, "native ===>removeDeviceInfoN2F: userId=$userId, type=$type, module=$deviceModule, deviceId=$deviceId")
            val info: Map<String, Any> = mapOf(
                "userId" to userId,
                "type" to type,
                "module" to deviceModule,
                "deviceId" to deviceId
            )
            getFlutterChannel()?.invokeMethod("removeDeviceInfoN2F", JsonUtils.toJson(info))
        }

        /**
         * Built once on first use from the application's plugins, inverting each plugin's
         * supportList into a type-to-plugin map; plugins registered after that first access are
         * not seen.
         */
        private val platformPlugins: HashMap<DeviceType, IPlatformPlugin> by lazy {
            val plugins = hashMapOf<DeviceType, IPlatformPlugin>()
            for (platformPlugin in BaseApplication.fromContext(BaseApplication.getAppContext())
                    .getPlatformPlugins()
                    .values) {
                // When two plugins list the same DeviceType, the one iterated last wins the entry.
                for (deviceType in platformPlugin.supportList()) {
                    plugins[deviceType] = platformPlugin
                }
            }
            return@lazy plugins
        }

        /**
         * Resolved once through RouterUtils on first use; a null result stays cached, and handlers
         * then skip provider work.
         */
        private val dashCamProvider: IDashCamBridgeProvide? by lazy {
            RouterUtils.getService(IDashCamBridgeProvide::class.java)
        }

        /**
         * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Main
         * lets dialog work run directly in launched blocks.
         */
        private fun createScope(): CoroutineScope =
            CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }
}
