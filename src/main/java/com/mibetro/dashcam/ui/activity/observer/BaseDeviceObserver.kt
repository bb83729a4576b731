/*
 * Ties a device Activity's lifecycle to connection supervision: on create it registers a local
 * receiver for two navigation actions, watches menu settings for card status on model category 2,
 * and starts a Wi-Fi monitor for the device's BSSID and SSID. On resume it checks Wi-Fi directly
 * the first time and afterwards posts a delayed check. Every detected loss goes through
 * showConnectError, where the errorPageShown flag allows one navigation until a check passes or
 * the app returns to the foreground. exitToApp, leaveDevice and backToMain broadcast those actions
 * to every registered receiver, and onDestroy unregisters the receiver and drops a pending check.
 */
package com.mibetro.dashcam.ui.activity.observer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mibetro.dashcam.constants.DashCamConstants
import com.mibetro.dashcam.manager.BackgroundCheckManager
import com.mibetro.dashcam.manager.CardVerifyScheduler
import com.mibetro.dashcam.manager.ConnectionHeartbeatManager
import com.mibetro.dashcam.model.SDSTATUS
import com.mibetro.dashcam.model.WifiConnectParam
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity
import com.mibetro.dashcam.ui.activity.DeviceGalleryActivity
import com.mibetro.dashcam.ui.activity.MainActivity
import com.mibetro.dashcam.ui.activity.WifiConnectActivity
import com.mibetro.dashcam.ui.activity.menusetting.CommonRedesignSettingActivity
import com.mibetro.dashcam.ui.helper.WifiConnectionMonitor
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.NetworkUtils
import com.mibetro.dashcam.model.MenuSettings
import com.mibetro.midrive.base.bus.LiveDataBus

/**
 * 设备Activity 统一的Observer, 可用于管理设备Activity,
 */
class BaseDeviceObserver(
    private val handler: Handler,
    context: Activity,
    private val deviceBssid: String?,
    private val deviceId: String,
    private val deviceSsid: String?
) : DefaultLifecycleObserver {

    private val activity: Activity = context

    /**
     * Process-wide instance, so a broadcast sent here also reaches the receivers registered by
     * other device activities' observers.
     */
    private val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

    companion object {
        private const val TAG = "BaseDeviceObserver"
        // Used both as the foreground Wi-Fi check delay and as the postponed Wi-Fi unbinding
        // delay.
        private const val RETRY_DELAY_MS = 300L
    }

    private var wifiMonitor: WifiConnectionMonitor? = null
    /**
     * Once true, later losses skip navigation; it is cleared by a passing wifiCheckTask and by
     * each non-first onResume.
     */
    private var errorPageShown = false  // 标记错误页是否已显示

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val action = intent?.action
            // The app action finishes every device activity; the main action finishes all except
            // MainActivity and WifiConnectActivity, so the stack unwinds to those.
            when (action) {
                "com.midr.cardvr.backto.app" -> {
                    activity.finish()
                }
                "com.midr.cardvr.backto.main" -> {
                    if (activity !is MainActivity && activity !is WifiConnectActivity) {
                        activity.finish()
                    }
                }
            }
        }
    }

    /**
     * Runs after a return to the foreground; a null SSID is checked as an empty string, and a pass
     * re-arms showConnectError.
     */
    private val wifiCheckTask = Runnable {
        AppLogger.errorTag(TAG, "do wifi check")
        if (!NetworkUtils.isConnectedToWifi(activity, deviceBssid, deviceSsid ?: "")) {
            showConnectError()
        } else {
            // 连接成功,重置错误页状态标志
            errorPageShown = false
        }
    }

    /**
     * Separates the first onResume, which checks immediately, from later ones, which post
     * wifiCheckTask.
     */
    private var firstTime = true

    /**
     * 显示连接错误页面
     */
    private fun showConnectError() {
        // 防止重复跳转
        if (errorPageShown) {
            return
        }

        // 检查Activity是否已停止（用户主动断开）
        if (activity is BaseDeviceActivity && activity.isStopped) {
            // A stopped BaseDeviceActivity counts as a user disconnect, so no error page is opened
            // and the flag stays unset.
            AppLogger.errorTag(TAG, "User initiated disconnect detected, skip error page")
            return
        }

        // Set before navigating so the monitor callback and wifiCheckTask cannot both open an
        // error page.
        errorPageShown = true // 标记跳转已触发，防止重复

        // Album and gallery screens open the help page and finish themselves; a
        // non-BaseDeviceActivity instance falls back to startForDevice.
        if (activity is DeviceAlbumActivity || activity is DeviceGalleryActivity) {
            if (activity !is BaseDeviceActivity) {
                WifiConnectActivity.startForDevice(activity, deviceId)
                return
            }
            // Device type falls back to the BSSID and then to an empty string; the SSID falls back
            // to the constructor value.
            val deviceType = activity.deviceTypeName ?: deviceBssid ?: ""
            val ssid = activity.ssid2 ?: deviceSsid
            DashCamUtils.openWifiHelpPageWithParam(
                activity,
                WifiConnectParam(5, deviceType, deviceId, null),
                activity.type2 ?: 0,
                activity.module ?: 0,
                deviceType,
                ssid
            )
            activity.finish()
            return
        }
        // Other screens use startWifiConnect with type 3, preferring the activity's own type name
        // and id, when the flag is on.
        if (DashCamConstants.DeviceFlagEnabled) {
            val bundle = Bundle()
            bundle.putInt("type", 3)
            WifiConnectActivity.startWifiConnect(activity, 3,
                (activity as? BaseDeviceActivity)?.deviceTypeName ?: deviceBssid,
                (activity as? BaseDeviceActivity)?.deviceId ?: deviceId, bundle
            )
        } else {
            WifiConnectActivity.startForDevice(activity, deviceId)
        }
    }

    private fun startWifiMonitor(lifecycleOwner: LifecycleOwner) {
        // No monitor on the connect screen itself or without a BSSID to compare against.
        if (activity is WifiConnectActivity || deviceBssid == null) {
            AppLogger.errorTag(TAG, "context is WifiConnectActivity or deviceBssid is null deviceBssid:$deviceBssid")
            return
        }
        // Zero delay, and every disconnect goes to showConnectError; the monitor is added to the
        // owner's lifecycle.
        wifiMonitor = WifiConnectionMonitor.Builder(activity, deviceBssid!!, deviceSsid ?: "")
                .setDelayMillis(0)
                .setDisconnectAction {
                   showConnectError()
                }
                .build()
        lifecycleOwner.lifecycle.addObserver(wifiMonitor!!)
    }

    /**
     * 判断SDStatus是否为空
     */
    private fun isNoneStatus(sdStatus: String?): Boolean {
        // True only when the parsed status equals SDSTATUS.NONO.
        return SDSTATUS.NONO == DashCamUtils.parseSdStatus(sdStatus)
    }

    /**
     * 监听APK TF卡是否被移除
     */
    private fun observeApkTfStatus() {
        // Applies only to a BaseDeviceActivity with a non-empty device id and a dash cam whose
        // plugin's model category is 2.
        if (deviceId.isEmpty() || activity !is BaseDeviceActivity) return
        val dashCam = activity.getDashCam() ?: return
        if (2 != DashCamUtils.getModelCategory(dashCam.plugin)) return

        // Null or empty statuses are ignored; a NONO status returns everyone to main unless this
        // screen is main or the redesign settings.
        LiveDataBus.getInstance().with("menu_settings", MenuSettings::class.java).observe(activity) {
            val apkTfStatus = it?.apkTFStatus
            if (apkTfStatus.isNullOrEmpty()) return@observe
            if (isNoneStatus(apkTfStatus)) {
                if (activity is MainActivity || activity is CommonRedesignSettingActivity) return@observe
                backToMain()
            }
        }
    }

    fun exitToApp() {
        BackgroundCheckManager.getInstance(activity).stopMonitoring()

        // 心跳与卡检测都已停止时立即解除WIFI绑定, 否则延迟执行
        val heartbeatStopped = ConnectionHeartbeatManager.getInstance(activity).pause()
        if (heartbeatStopped && CardVerifyScheduler.getInstance(activity).cancelCheck()) {
            NetworkUtils.unbindProcessFromWifi(activity)
            DashCamUtils.refreshWifiBinding(activity.applicationContext)
        } else {
            handler.postDelayed({
                NetworkUtils.unbindProcessFromWifi(activity)
                DashCamUtils.refreshWifiBinding(activity.applicationContext)
            }, RETRY_DELAY_MS)
        }

        // Finishes every registered device activity, including this one.
        localBroadcastManager.sendBroadcast(Intent("com.midr.cardvr.backto.app"))
    }
    /**
     * Same exit broadcast as exitToApp, but leaves the heartbeat, card checks and Wi-Fi binding
     * untouched.
     */
    fun leaveDevice() {
        BackgroundCheckManager.getInstance(activity).stopMonitoring()
        localBroadcastManager.sendBroadcast(Intent("com.midr.cardvr.backto.app"))
    }

    fun backToMain() {
        if (activity is WifiConnectActivity) {
            activity.finish()
        }
        // Synchronous send, so other activities are finished before this call returns.
        localBroadcastManager.sendBroadcastSync(Intent("com.midr.cardvr.backto.main"))
    }

    override fun onCreate(owner: LifecycleOwner) {

        // Registered here and unregistered in onDestroy, pairing with the owner's lifecycle.
        IntentFilter().run {
            addAction("com.midr.cardvr.backto.main")
            addAction("com.midr.cardvr.backto.app")
            localBroadcastManager.registerReceiver(broadcastReceiver, this)
        }

        observeApkTfStatus()
        startWifiMonitor(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        localBroadcastManager.unregisterReceiver(broadcastReceiver)
        // Drops a pending foreground check so it cannot run after the owner is destroyed.
        handler.removeCallbacks(wifiCheckTask)
    }

    override fun onResume(owner: LifecycleOwner) {
        // Returns before firstTime is cleared, so on the connect screen every resume counts as
        // first yet does nothing.
        if (activity is WifiConnectActivity) {
            return
        }

        AppLogger.errorTag(TAG, "onResume  firstTime=$firstTime")
        if (firstTime) {
            // 首次进入时,如果连接断开,显示连接错误页面
            if (!NetworkUtils.isConnectedToWifi(activity, deviceBssid, deviceSsid ?: "")) {
                // A first-resume disconnect opens the connect screen in mode 0 directly rather
                // than through showConnectError, then marks the flag.
                WifiConnectActivity.startConnectWithMode(
                    activity,
                    0,
                    deviceBssid,
                    deviceId,
                    null,
                    deviceSsid
                )
                errorPageShown = true
            } else {
                errorPageShown = false
            }
        } else {
            // App进入前台,重置错误页状态并启动延迟检查
            errorPageShown = false
            // Removing before posting keeps one pending check; two resumes 100 ms apart run one
            // check 300 ms after the second.
            handler.removeCallbacks(wifiCheckTask)
            handler.postDelayed(wifiCheckTask, RETRY_DELAY_MS)
        }
        firstTime = false
    }
}
