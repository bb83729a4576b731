/*
 * Shows ECOPage for a NavBackStackEntry through the untyped three-argument invoke that
 * ComposeLambda requires. invoke casts its arguments to the back-stack entry, the Composer and an
 * Int change mask, then calls renderContent. renderContent wraps ECOPage in trace start and end
 * events while a trace runs. The page reads the activity's viewModel on each call.
 */
package com.mibetro.powerstation.ui.activity

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry

import com.mibetro.powerstation.ui.compose.ECOPage

import functions.ComposeLambda

internal class MainContentLambda(private val activity: PowerStationMainActivity): ComposeLambda {
    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    fun renderContent(it: NavBackStackEntry, composer: Composer, changed: Int) {
        // Trace events are only emitted while tracing is active, and the caller's change mask is
        // passed through unchanged.
        if (isTraceInProgress()) {
            traceEventStart(
                601231637,
                changed,
                -1,
                "com.mibetro.powerstation.ui.activity.PowerStationMainActivity.onCreate.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PowerStationMainActivity.kt:130)"
            )
        }
        ECOPage(activity.viewModel)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?
    ): Any {
        // Any argument of the wrong type throws ClassCastException here; casting p3 to Number
        // accepts any boxed numeric type.
        renderContent(p1 as NavBackStackEntry, p2 as Composer, (p3 as Number).toInt())
        return Unit
    }
}
