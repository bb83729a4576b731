/*
 * Shows SettingPage for a NavBackStackEntry, reached through ComposeLambda's untyped invoke.
 * invoke casts its three arguments to the entry, the Composer and an Int change mask and hands
 * them to renderContent. renderContent brackets SettingPage with trace events only while tracing
 * is active. The page reads the activity's settingViewModel on each call.
 */
package com.mibetro.powerstation.ui.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry

import com.mibetro.powerstation.ui.compose.SettingPage

import functions.ComposeLambda

internal class MainSideLambda(private val activity: PowerStationMainActivity): ComposeLambda {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    fun renderContent(it: NavBackStackEntry, composer: Composer, changed: Int) {
        if (isTraceInProgress()) {
            traceEventStart(
                516422166,
                changed,
                -1,
                "com.mibetro.powerstation.ui.activity.PowerStationMainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PowerStationMainActivity.kt:133)"
            )
        }
        // The back-stack entry is unused, so the page does not depend on navigation arguments.
        SettingPage(activity.settingViewModel)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        // Wrong argument types fail with ClassCastException; p3 may be any Number.
        renderContent(p1 as NavBackStackEntry, p2 as Composer, (p3 as Number).toInt())
        // Unit is returned because the interface declares Any as the result.
        return Unit
    }
}
