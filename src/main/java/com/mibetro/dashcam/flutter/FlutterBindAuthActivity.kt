/*
 * Runs a bind or authorization page in the container and, for devices without BLE, binds the
 * process network to Wi-Fi while the page is shown. onCreate reads the page and args from this
 * class's own extras and looks up the device by deviceType and deviceModule. It sets needBindWifi
 * before opening the page. onResume binds again each time the activity returns, onDestroy unbinds,
 * and onAuthFinished ends the flow.
 */
package com.mibetro.dashcam.flutter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mibetro.dashcam.manager.BackgroundCheckManager
import com.mibetro.dashcam.manager.DashCamRegistry
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.NetworkUtils

class FlutterBindAuthActivity : BaseFlutterContainerActivity() {
    private var needBindWifi = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page = intent.getStringExtra(PAGE_EXTRA)
        val args = (intent.getSerializableExtra(ARGS_EXTRA) as? HashMap<String, Any>) ?: HashMap()
        // Missing keys fall back to 0, so args without a deviceModule entry look up module 0.
        val deviceType = (args["deviceType"] ?: 0) as Int
        val deviceModule = (args["deviceModule"] ?: 0) as Int
        AppLogger.debug("===> deviceType:" + deviceType + " deviceModule:" + deviceModule)
        val device = DashCamRegistry.getInstance(this).findByTypeAndModule(deviceType, deviceModule)
        // False when no registered device matches, and in that case Wi-Fi binding is skipped
        // entirely.
        needBindWifi = (device != null && !device.supportBLE())
        AppLogger.debugTag(TAG4, "===> needBindWifi:" + needBindWifi)
        openPage(page, args)
    }

    /**
     * With refreshList true, stops background monitoring and resets the Wi-Fi binding first. In
     * every case it broadcasts the exit-guide action locally and then closes.
     */
    fun onAuthFinished(refreshList: Boolean) {
        if (refreshList) {
            BackgroundCheckManager.getInstance(this).stopMonitoring()
            NetworkUtils.unbindProcessFromWifi(this)
            DashCamUtils.refreshWifiBinding(applicationContext)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.midr.cardvr.exit.guide"));
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.debugTag(TAG4, "onDestroy unbindProcessToWifi")
        // Runs after the base onDestroy has cleared the tracker registration.
        if (needBindWifi) NetworkUtils.unbindProcessFromWifi(this)
    }

    override fun onResume() {
        super.onResume()
        AppLogger.debugTag(TAG4, "onResume ===> needBindWifi:" + needBindWifi)
        if (needBindWifi) NetworkUtils.bindProcessToWifi(this, false)
    }

    companion object {
        private const val TAG4 = "FlutterBindAuthActivity"
        private const val PAGE_EXTRA = "fb_auth.page"
        private const val ARGS_EXTRA = "fb_auth.args"

        /**
         * @param context 上下文
         * @param page    pageName
         * @param args    args
         */
        @JvmStatic
        fun start(context: Context, page: String, args: HashMap<String, Any>) {
            val intent = Intent(context, FlutterBindAuthActivity::class.java)
            intent.putExtra(PAGE_EXTRA, page)
            intent.putExtra(ARGS_EXTRA, args)
            // On Android, starting an activity from a non-Activity context needs a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
