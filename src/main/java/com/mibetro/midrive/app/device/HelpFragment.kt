/*
 * Hosts the Flutter help-center page inside the fragment_help layout. createView inflates the
 * layout, and lazyInit then places a Flutter fragment into that layout's flutter_container.
 */
package com.mibetro.midrive.app.device

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.mibetro.midrive.app.MiDriveBaseActivity
import com.mibetro.midrive.app.R
import com.idlefish.flutterboost.containers.FlutterBoostFragment

class HelpFragment : MiDriveBaseActivity() {

    companion object {
        fun newInstance(): HelpFragment {
            val args = Bundle()

            val fragment = HelpFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var flutterFragment: FlutterBoostFragment? = null

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?) {
        inflater?.inflate(R.layout.fragment_help, container, true)
    }

    override fun lazyInit() {
        super.lazyInit()
        // Reuses a FlutterBoostFragment that is already a child, so a second one is not stacked on
        // top. Otherwise it builds a new one on the cached engine, which does not get the userId
        // parameter that HelpCenterContainer adds.
        var fragment = findChildFragment(FlutterBoostFragment::class.java)
        if (fragment == null) {
            fragment = FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment::class.java)
                .url("help.flutterHelpCenterPage").build()
        }
        flutterFragment = fragment

        loadRootFragment(R.id.flutter_container, fragment)
    }

}
