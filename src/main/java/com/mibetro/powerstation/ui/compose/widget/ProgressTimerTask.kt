/*
 * A TimerTask that polls the current and total suppliers and, once current has changed and more
 * than 200 ms have passed since the last report, sends a whole-number percentage to
 * onProgressChange.
 */
package com.mibetro.powerstation.ui.compose.widget

import java.util.TimerTask

class ProgressTimerTask(
    private val current: () -> Float,
    private val total: () -> Float,
    private val onProgressChange: ((Int) -> Unit)?,
    private val stepped: Boolean
) : TimerTask() {
    private var lastProgress = 0f
    private var lastTime = 0L

    override fun run() {
        if (current() != lastProgress) {
            val currTime = System.currentTimeMillis()
            if (currTime - lastTime > 200) {
                lastTime = System.currentTimeMillis()
                lastProgress = current()
                if (stepped) {
                    // Stepped mode maps the ratio onto 10..100: current 45 of total 90 gives
                    // 0.5*90+10 = 55.
                    onProgressChange?.invoke((current() / total() * 90).toInt() + 10)
                } else {
                    onProgressChange?.invoke((current() / total() * 100).toInt())
                }
            }
        }
    }
}
