package com.mibetro.midrive.app.device

import com.mibetro.midrive.app.service.LoginManager2
import com.idlefish.flutterboost.containers.q_2
import io.flutter.embedding.android.RenderMode

class HelpCenterContainer : q_2() {

    companion object {
        fun newInstance(): HelpCenterContainer {
            val params = HashMap<String, Any>()
            // A missing login or token sends an empty userId rather than leaving the key out.
            params["userId"] = LoginManager2.getInstance()?.userToken?.userID ?: ""

            return q_2.a_2(HelpCenterContainer::class.java)
                .d(RenderMode.surface)
                .i(params)
                .h("help.flutterHelpCenterPage")
                .a()
        }
    }
}
