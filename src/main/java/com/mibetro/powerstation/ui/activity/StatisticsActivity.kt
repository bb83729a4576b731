/*
 * Shows a device's statistics in a Compose screen with a NavHost holding two routes: the
 * statistics page and a share page. The device id comes from saved state or the launch intent and
 * is passed as a parameter to one StatisticsVm that both pages use. Koin must be running before
 * the content composes, because the view model is resolved from the global context's root scope.
 * Back presses first pop the share route and only then go to the base activity.
 */
package com.mibetro.powerstation.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.compose.ui.platform.ComposeView
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.mibetro.midrive.base.ui.BaseProjectActivity
import com.mibetro.powerstation.ui.compose.StatisticsPage
import com.mibetro.powerstation.ui.compose.StatisticsSharePage
import com.mibetro.powerstation.ui.compose.vm.KoinModules
import com.mibetro.powerstation.ui.compose.vm.StatisticsVm

import app.helper.PowerStationHelper

import com.gyf.immersionbar.ImmersionBar

import org.koin.androidx.compose.koinViewModel
import org.koin.core.KoinApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf

class StatisticsActivity : BaseProjectActivity() {

    /**
     * Assigned only on the first composition inside setContent, and onBackPressedSupport reads it,
     * so back handling depends on the content having composed.
     */
    private lateinit var navController: NavHostController
    var deviceId: String? = null
    /**
     * Records whether this instance started Koin, so that onDestroy stops only a Koin it started
     * itself.
     */
    private var koinStarted = false

    override fun onBackPressedSupport() {
        // popBackStack returns false when only the start route "Statistics" is left, and only then
        // does the base class handle the back press.
        if (!navController.popBackStack()) {
            super.onBackPressedSupport()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Koin is started here, unless a screen opened before runs it, and stopped again in
        // onDestroy
        if (GlobalContext.getOrNull() == null) {
            startKoin { configureKoin(this) }
            koinStarted = true
        }
        // Saved state is read before the intent extra, so a value assigned to the public deviceId
        // is kept when the activity is recreated.
        deviceId = if (savedInstanceState != null) {
            savedInstanceState.getString("deviceId")
        } else {
            intent.getStringExtra("deviceId")
        }
        val statisticsView = ComposeView(this)
        statisticsView.setContent {
            navController = rememberNavController()
            // Created outside NavHost so both routes share one StatisticsVm, letting the share
            // page use the statistics page's data. The scope is the running Koin's: Compose's
            // default one is the first Koin this process started, closed once that was stopped.
            @OptIn(KoinInternalApi::class)
            val statisticsVm =
                koinViewModel<StatisticsVm>(
                    scope = GlobalContext.get().scopeRegistry.rootScope,
                    parameters = { parametersOf(deviceId) }
                )

            NavHost(
                navController,
                "Statistics"
            ) {
                composable("Statistics") {
                    // Looked up again each time this route composes, and the same deviceId,
                    // possibly null, goes to both the helper and the page.
                    val plugin = PowerStationHelper.getPluginForDevice(
                        this@StatisticsActivity,
                        deviceId
                    ).plugin
                    StatisticsPage(plugin, deviceId, statisticsVm) {
                        // Pushes the share route above the statistics route, and a back press pops
                        // it again.
                        navController.navigate("Statistics_share")
                    }
                }
                composable("Statistics_share") {
                    StatisticsSharePage(navController, statisticsVm)
                }
            }

        }

        setSuperContentView(statisticsView)
        ImmersionBar.with(this)
            .transparentStatusBar()
            .init()

    }

    companion object {
        private fun configureKoin(koinApp: KoinApplication) {
            koinApp.modules(KoinModules.powerStationModules())
        }

        @JvmStatic
        fun launch(context: Context, deviceId: String?) {
            val starter = Intent(context, StatisticsActivity::class.java)
            // Starting an activity from a context that is not an Activity, such as the application
            // context, needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // The key "deviceId" must match the key that onCreate and onSaveInstanceState use.
            starter.putExtra("deviceId", deviceId)
            context.startActivity(starter)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("deviceId", deviceId)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (koinStarted) {
            stopKoin()
        }
    }

}
