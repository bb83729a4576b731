/*
 * Sends a page name either to a plugin page resolver or to FlutterBoost's container activity.
 * navigate checks the context and page name, then looks up a PluginPageResolver through
 * RouterUtils.getService and keeps it in cachedResolver, which this singleton shares across calls.
 * Pages the resolver accepts are opened by the plugin; all others go to openPage, which starts
 * MyFlutterBoostFragmentActivity with the page name and arguments.
 */
package com.mibetro.midrive.app.flutter.boost

import android.content.Context
import com.mibetro.midrive.base.ui.route.PluginPageResolver
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.RouterUtils
import com.idlefish.flutterboost.containers.MyFlutterBoostFragmentActivity
import com.idlefish.flutterboost.FlutterBoostRouteOptions

object FlutterPageRouter {

    private const val TAG = "FlutterPageRouter"

    /** 跳转到 Flutter 页面的核心方法 */
    private fun openPage(context: Context, page: String, params: Map<String, Any>?) {
        // Null params become an empty map, so the route builder always receives a map.
        MyFlutterBoostFragmentActivity.start(
            context,
            FlutterBoostRouteOptions.Builder()
                .arguments(params ?: emptyMap<String, Any>())
                .pageName(page)
                .build()
        )
    }

    /**
     * 插件页面解析器（可能为空），
     * 通过 RouterUtils.getService 获取并缓存，
     * 用于判断页面是否属于插件页面并进行跳转。
     */
    private var cachedResolver: PluginPageResolver? = null


    /**
     * 根据页面名称跳转对应页面
     *
     * 跳转逻辑：
     * 1. 优先尝试从路由获取插件页面解析器
     * 2. 如果页面属于插件页面，交给插件解析并跳转
     * 3. 否则使用应用自身的flutter 路由跳转
     *
     * @JvmStatic 这个注解能让该方法在 Java 中直接作为静态方法访问。
     */
    @JvmStatic
    fun navigate(context: Context?, pageName: String?, arguments: HashMap<String, Any>) {
        val ctx = context ?: run {
            AppLogger.errorTag(TAG, "navigate: context is null")
            return
        }

        // A null page and an empty page both log the same message and abort.
        val page = pageName ?: run {
            AppLogger.errorTag(TAG, "navigate: pageName is empty")
            return
        }
        if (page.isEmpty()) {
            AppLogger.errorTag(TAG, "navigate: pageName is empty")
            return
        }
        // While the lookup yields null, or throws (runCatching turns that into null), it is
        // retried on every call. Once it is non-null, the same resolver is reused for all later
        // calls.
        if (cachedResolver == null) {
            cachedResolver = runCatching {
                RouterUtils.getService(PluginPageResolver::class.java)
            }.getOrNull()
        }

        val resolver = cachedResolver
        if (resolver != null && resolver.isPluginPage(page)) {
            // Plugin pages are opened with the application context, not the caller's context.
            resolver.openPluginPage(ctx.applicationContext, page, arguments)
            return
        }

        // Non-plugin pages, and every page when no resolver exists, open with the caller's
        // context.
        openPage(
           ctx,
            page,
            arguments

        )
    }
}
