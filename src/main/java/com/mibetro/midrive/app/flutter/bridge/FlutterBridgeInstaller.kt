/*
 * Installs a NavigationHost that turns navigation requests into FlutterBoost actions, unless a
 * host is already registered. open starts MyFlutterBoostFragmentActivity from the application
 * context. createFragment builds a FlutterBoostFragment and can reuse one kept in fragmentCache
 * under a tag that the caller supplies. Back presses and permission results are passed on to the
 * FlutterBoost plugin and engine.
 */
package com.mibetro.midrive.app.flutter.bridge

import androidx.fragment.app.Fragment
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.utils.AppLogger
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import com.idlefish.flutterboost.containers.MyFlutterBoostFragmentActivity
import io.flutter.embedding.android.TransparencyMode
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import navigation.NavigationHolder
import navigation.NavigationHost

object FlutterBridgeInstaller {

    private const val TAG = "FlutterBridgeInstaller"

    /**
     * Keys are the caller-supplied tags. Because the references are weak, a collected fragment
     * reads as null and is rebuilt.
     */
    private val fragmentCache = ConcurrentHashMap<String, WeakReference<Fragment>>()

    @JvmStatic
    fun install() {
        // If any host is already set, even one set elsewhere, install returns without replacing
        // it.
        if (NavigationHolder.getHost() != null) return

        NavigationHolder.setHost(object : NavigationHost {
            override fun open(page: String, params: Map<String, Any>) {
                AppLogger.debugTag(TAG, "===> open, page=$page")
                // Start failures are logged and swallowed, so callers see no error.
                try {
                    MyFlutterBoostFragmentActivity.start(
                        BaseApplication.getAppContext(),
                        FlutterBoostRouteOptions
                            .Builder()
                            .pageName(page)
                            .arguments(params)
                            .build()
                    )
                } catch (t: Throwable) {
                    AppLogger.errorTag(TAG, "open failed, page=$page", t)
                }
            }

            override fun createFragment(
                page: String,
                params: Map<String, Any>
            ): Fragment? {
                return try {

                    // The copy lets the tag entry be removed without changing the caller's map,
                    // and it keeps the tag out of the Flutter URL parameters.
                    val finalParams = HashMap(params)

                    // Example: for page "home" with params {"home_flutter_fragment_tag": "main",
                    // "id": 1}, the tag is "main" and finalParams becomes {"id": 1}. A non-string
                    // value is still removed but counts as no tag, as does a blank string.
                    val tagKey = "${page}_flutter_fragment_tag"
                    val fragmentTag = (finalParams.remove(tagKey) as? String)
                        ?.takeIf { it.isNotBlank() }

                    if (fragmentTag != null) {

                        val cached = fragmentCache[fragmentTag]?.get()

                        // A cached fragment that is still added or bound to an activity is not
                        // reused. Its entry is dropped, and a new fragment takes the tag.
                        if (cached != null) {
                            // Reuse only a cached fragment that is not attached anywhere
                            if (!cached.isAdded && cached.activity == null) {
                                AppLogger.debugTag(
                                    TAG,
                                    "reuse cached flutter fragment, tag=$fragmentTag page=$page"
                                )
                                return cached
                            }

                            fragmentCache.remove(fragmentTag)
                        }
                    }

                    // The random UUID gives every new fragment a distinct id, even for the same
                    // page. Each fragment's engine is destroyed along with it.
                    val fragment = FlutterBoostFragment
                        .CachedEngineFragmentBuilder(FlutterBoostFragment::class.java)
                        .url(page)
                        .uniqueId("${page}_${UUID.randomUUID()}")
                        .urlParams(finalParams)
                        .transparencyMode(TransparencyMode.transparent)
                        .destroyEngineWithFragment(true)
                        .build<FlutterBoostFragment>()

                    // Only tagged fragments are cached, so untagged requests always build a new
                    // fragment.
                    if (fragmentTag != null) {
                        fragmentCache[fragmentTag] = WeakReference(fragment)
                    }

                    fragment

                } catch (t: Throwable) {
                    AppLogger.errorTag(TAG, "createFragment failed, page=$page", t)
                    // Any failure while building returns null instead of throwing.
                    null
                }
            }

            override fun onBackPressed() {
                FlutterBoost.instance().plugin.onBackPressed()
            }

            override fun onRequestPermissionsResult(
                requestCode: Int,
                permissions: Array<out String?>,
                grantResults: IntArray
            ) {
                // If the engine or its control surface is null, the safe-call chain skips the call
                // and the results are dropped.
                FlutterBoost.instance()
                    .engine
                    ?.activityControlSurface
                    ?.onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults
                    )
            }
        })
    }
}
