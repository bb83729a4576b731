/*
 * Hosts one page from the navigation host as a fragment inside a container layout. Subclasses call
 * openPage after this class's onCreate has set the layout. openPage asks NavigationHolder's host
 * for the fragment and registers the page with Tracker, and onDestroy clears that registration.
 * Activity results go straight to the fragment, while back presses and permission results go to
 * the host through FlutterBridge.
 */
package com.mibetro.dashcam.flutter

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.mibetro.dashcam.R
import com.mibetro.dashcam.ui.BaseActivity
import com.mibetro.midrive.base.utils.AppLogger
import navigation.NavigationHolder
import tracker.Tracker

open class BaseFlutterContainerActivity : BaseActivity() {
    ///for Tracker
    private var pageName: String? = null

    private var fragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewRaw(R.layout.flutter_fragment_container_page)
    }


    private val fragmentTag: String
        get() = "flutter_container_fragment"


    /**
     * Gives the host its own shallow copy of the map, or an empty map when args is null, so the
     * caller's map and the host's map can change independently.
     */
    private fun copyArgs(args: HashMap<String, *>?): HashMap<String, Any> {
        if (args == null) {
            return HashMap<String, Any>()
        }
        return HashMap<String, Any>(args)
    }

    open fun openPage(page: String?, args: HashMap<String, *>?) {
        val starter = NavigationHolder.getHost()
        if (starter == null) {
            AppLogger.errorTag(TAG, "FlutterStarter impl is null, finish()")
            finish()
            return
        }

        // A null page is sent as an empty string, and the fragment is kept in the field so
        // onActivityResult can reach it later.
        fragment = starter.createFragment(page ?: "", copyArgs(args))

        if (fragment == null) {
            AppLogger.errorTag(TAG, "createFragment returns null for page $page")
            finish()
            return
        }

        pageName = page
        Tracker.register(pageName, this)

        // Uses a fixed tag, so calling openPage again replaces whatever page the container held.
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment!!, this.fragmentTag)
            .commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(fragment != null) {
            // Makes sure the fragment always receives a non-null Intent that carries the result
            // code under the androidResultCode extra.
            val intent: Intent = data ?: Intent() // if no data, create a new one;
            intent.putExtra("androidResultCode", resultCode)
            fragment?.onActivityResult(requestCode, resultCode, intent)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        FlutterBridge.notifyPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Does not call super, so the activity never closes itself on back and the host decides what
     * happens.
     */
    override fun onBackPressedSupport() {
        FlutterBridge.notifyBackPressed()
    }

    override fun onDestroy() {
        Tracker.clear(pageName)
        super.onDestroy()
    }

    companion object {
        private const val TAG = "BaseFlutterContainer"

        const val PARAM_PAGE: String = "param.page"
        const val PARAM_ARGS: String = "param.args"
    }
}
