/*
 * Builds a Flutter help-center page fragment on a cached engine and passes the logged-in user's ID
 * to it as a URL parameter.
 */
package com.mibetro.midrive.app.device

import com.mibetro.midrive.app.service.LoginManager2
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import io.flutter.embedding.android.RenderMode

class HelpCenterContainer : FlutterBoostFragment() {

    companion object {
        fun newInstance(): HelpCenterContainer {
            val params = HashMap<String, Any>()
            // With no login manager or no token, userId is sent as an empty string instead of
            // being left out.
            params["userId"] = LoginManager2.getInstance()?.userToken?.userID ?: ""

            return FlutterBoostFragment.CachedEngineFragmentBuilder(HelpCenterContainer::class.java)
                .renderMode(RenderMode.surface)
                .urlParams(params)
                .url("help.flutterHelpCenterPage")
                .build()
        }
    }
}
