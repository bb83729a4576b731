/*
 * Forwards fragment creation, page opening, back presses and permission results to the current
 * NavigationHolder host. Each call does nothing when no host is set, and createFragment then
 * returns null.
 */
package com.mibetro.dashcam.flutter

import androidx.fragment.app.Fragment
import navigation.NavigationHolder

object FlutterBridge {

    @JvmStatic
    fun createFragment(page: String, params: HashMap<String, Any> = HashMap()): Fragment? {
        return NavigationHolder.getHost()?.createFragment(page, params)
    }

    @JvmStatic
    fun sendPage(page: String, params: Map<String, Any> = emptyMap()) {
        NavigationHolder.getHost()?.open(page, params)
    }

    @JvmStatic
    fun notifyBackPressed() {
        NavigationHolder.getHost()?.onBackPressed()
    }

    @JvmStatic
    fun notifyPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        NavigationHolder.getHost()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
