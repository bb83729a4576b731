package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.s_2
import androidx.constraintlayout.compose.w0_2

/**
 * Content slot that skips when the composer allows it, otherwise invokes [content]
 * with flags taken from [changedFlags].
 */
class MotionLayoutCoreSlot3(
    private val layout: w0_2,
    private val index: Int,
    private val content: (s_2, Int) -> Unit,
    private val changedFlags: Int,
) : (s_2, Int) -> Unit {
    override fun invoke(composer: s_2, changed: Int) {
        // Reads as ((changed and 0x0b) xor 0x02) == 0, so only a masked value of 0x02 can skip: 2
        // or 6 may skip, 3 never does.
        if ((changed and 0x0b xor 0x02) == 0 && composer.p()) {
            composer.W()
        } else {
            content(composer, changedFlags shr 18 and 0x0e)
        }
    }
}
