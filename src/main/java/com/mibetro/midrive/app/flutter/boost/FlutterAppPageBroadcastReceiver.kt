/*
 * Receives a broadcast that names a Flutter page and hands it to FlutterPageRouter.navigate.
 * onReceive checks the action and the page name, and parseArguments reads the optional "data" map.
 */
package com.mibetro.midrive.app.flutter.boost

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import java.io.Serializable

/**
 * Broadcast action:
 * - com.mibetro.dashcam.flutter.open
 *
 * Extras:
 * - page: String
 * - data: HashMap<String, Any>
 */
@Suppress("UNCHECKED_CAST")
class FlutterAppPageBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return

        when (intent.action) {
            "com.mibetro.dashcam.flutter.open" -> {
                val pageName = intent.getStringExtra("page")
                // A missing or empty "page" extra drops the broadcast without navigating.
                if (pageName.isNullOrEmpty()) return

                val args = parseArguments(intent)

                FlutterPageRouter.navigate(
                    context = context,
                    pageName = pageName,
                    arguments = args
                )
            }
        }
    }

    private fun parseArguments(intent: Intent): HashMap<String, Any> {
        // The cast checks only that the value is a HashMap, not its key or value types. A value of
        // another type, a missing extra or any exception gives an empty map, so navigation still
        // goes ahead with no arguments.
        return try {
            // On API 33 (TIRAMISU) and later, the typed overload is used; older versions fall back
            // to the deprecated untyped lookup.
            val raw: Serializable? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("data", HashMap::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("data")
            }

            (raw as? HashMap<String, Any>) ?: HashMap()
        } catch (e: Exception) {
            HashMap()
        }
    }
}
