/*
 * Maps each Flutter page that native code may open to its route string and to the way it is
 * opened. Callers resolve a route with fromPageName, which looks it up in a map built once from
 * all entries, then call openPage on the result. Four entries copy the params into a HashMap and
 * start a dedicated activity. CELLULAR_ACTIVE instead hands the route to FlutterBridge.sendPage
 * and does not use the context.
 */
package com.mibetro.dashcam.flutter.routes

import android.content.Context
import com.mibetro.dashcam.flutter.FlutterAlbumActivity
import com.mibetro.dashcam.flutter.FlutterBindAuthActivity
import com.mibetro.dashcam.flutter.FlutterBridge
import com.mibetro.dashcam.flutter.FlutterDashCamSettingActivity
import com.mibetro.dashcam.flutter.FlutterDeviceListActivity

/**
 * Flutter 页面类型（type + 路由 + 打开逻辑）。
 * 集中维护 Native 可直接拉起的 Flutter 页面白名单。
 */
enum class FlutterPageType(val route: String) {
    SETTING("dashcam.setting.flutterCommonRedesignSettingPage") {
        override fun openPage(context: Context, params: Map<String, Any>?) {
            // A null params map becomes an empty HashMap; the copy is shallow, so the values
            // themselves are shared with the caller's map.
            val safeParams: HashMap<String, Any> = HashMap(params ?: emptyMap<String, Any>())
            FlutterDashCamSettingActivity.start(context, route, safeParams)
        }
    },
    GALLERY("dashcam.gallery.flutterGalleryPage") {
        override fun openPage(context: Context, params: Map<String, Any>?) {
            // Declared with nullable values, unlike the other entries, because that is the map
            // type startWithPage is given here.
            val safeParams: HashMap<String, Any?> = HashMap(params ?: emptyMap<String, Any>())
            FlutterAlbumActivity.startWithPage(context, route, safeParams)
        }
    },
    ADDING_DEVICE_LIST("device.add.flutterAddListPage") {
        override fun openPage(context: Context, params: Map<String, Any>?) {
            val safeParams: HashMap<String, Any> = HashMap(params ?: emptyMap<String, Any>())
            FlutterDeviceListActivity.start(context, route, safeParams)
        }
    },
    BIND_AUTHORIZE("device.bind.flutterBindAuthorizePage") {
        override fun openPage(context: Context, params: Map<String, Any>?) {
            val safeParams: HashMap<String, Any> = HashMap(params ?: emptyMap<String, Any>())
            FlutterBindAuthActivity.start(context, route, safeParams)
        }
    },
    CELLULAR_ACTIVE("dashcam.cellular.activePage") {
        override fun openPage(context: Context, params: Map<String, Any>?) {
            // Params are passed through without a copy, and null becomes an empty map.
            FlutterBridge.sendPage(route, if (params != null) params else emptyMap())
        }
    };

    abstract fun openPage(context: Context, params: Map<String, Any>?)

    companion object {
        // Built lazily on the first lookup, when every entry already exists; Kotlin's default lazy
        // initialisation is synchronized.
        private val pagesByName: Map<String, FlutterPageType> by lazy { buildPageNameMap() }

        private fun buildPageNameMap(): MutableMap<String, FlutterPageType> {
            val map: MutableMap<String, FlutterPageType> = LinkedHashMap()
            // If two entries shared a route, the later entry would overwrite the earlier one in
            // the map.
            for (type in entries) {
                map[type.route] = type
            }
            return map
        }

        /**
         * 根据路由反查页面类型。
         *
         * @param pageName 页面路由名
         * @return 匹配到的页面类型，未找到返回 null
         */
        @JvmStatic
        fun fromPageName(pageName: String): FlutterPageType? {
            // The match is exact and case-sensitive, and any unlisted route yields null, so
            // callers must handle a route that is not in the whitelist.
            return pagesByName[pageName]
        }
    }
}
