/*
 * Shows a device list page in the container, taking the page name and argument map from the base
 * PARAM_PAGE and PARAM_ARGS extras. A lifecycle-bound LiveDataBus observer closes the screen when
 * an auto_refresh message arrives. exitAfterUnbind lets callers clean up the Wi-Fi state and end
 * the guide flow.
 */
package com.mibetro.dashcam.flutter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mibetro.dashcam.manager.BackgroundCheckManager
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.midrive.base.bus.LiveDataBus
import com.mibetro.midrive.base.utils.NetworkUtils

class FlutterDeviceListActivity : BaseFlutterContainerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pageName = intent.getStringExtra(PARAM_PAGE)
        val params = intent.getSerializableExtra(PARAM_ARGS) as? HashMap<String, Any>

        openPage(pageName, params ?: HashMap<String, Any>())

        // Only the exact payload auto_refresh closes the activity; other strings and null are
        // ignored.
        LiveDataBus.getInstance()
            .with("auto_refresh", String::class.java)
            .observe(this) { s: String? ->
                if (s == "auto_refresh") {
                    finish()
                }
            }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * When refreshList is true, stops monitoring and resets the Wi-Fi binding. It always
     * broadcasts the exit-guide action but does not finish this activity.
     */
    fun exitAfterUnbind(refreshList: Boolean) {
        if (refreshList) {
            BackgroundCheckManager.getInstance(this).stopMonitoring()
            NetworkUtils.unbindProcessFromWifi(this)
            DashCamUtils.refreshWifiBinding(applicationContext)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("com.midr.cardvr.exit.guide"))
    }

    companion object {
        @JvmStatic
        fun start(context: Context, pageName: String, options: HashMap<String, Any>) {
            val intent = Intent(context, FlutterDeviceListActivity::class.java)
            intent.putExtra(PARAM_PAGE, pageName)
            intent.putExtra(PARAM_ARGS, options)
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
