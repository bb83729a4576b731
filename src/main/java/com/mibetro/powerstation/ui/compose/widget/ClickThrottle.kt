package com.mibetro.powerstation.ui.compose.widget

import android.os.SystemClock

/** Runs an event only if more than [intervalMillis] have passed since the last one that ran. */
class ClickThrottle(private val intervalMillis: Int = 250) {

    private var lastEventTime: Long = 0

    fun runThrottled(event: () -> Unit) {
        val now = SystemClock.uptimeMillis()
        // Strictly greater, so an event exactly intervalMillis after the last run is dropped.
        if (now - lastEventTime > intervalMillis) {
            event()
            lastEventTime = now
        }
    }

}
