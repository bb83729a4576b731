package com.mibetro.powerstation.ui.compose

import androidx.compose.runtime.Composer
import androidx.constraintlayout.compose.ExperimentalMotionApi
import androidx.constraintlayout.compose.MotionLayoutScope

/**
 * Content slot that skips when the composer allows it, otherwise invokes [content]
 * with flags taken from [changedFlags].
 */
@OptIn(ExperimentalMotionApi::class)
class MotionLayoutCoreSlot3(
    private val layout: MotionLayoutScope,
    private val index: Int,
    private val content: (Composer, Int) -> Unit,
    private val changedFlags: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Reads as ((changed and 0x0b) xor 0x02) == 0, so only a masked value of 0x02 can skip: 2
        // or 6 may skip, 3 never does.
        if ((changed and 0x0b xor 0x02) == 0 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            content(composer, changedFlags shr 18 and 0x0e)
        }
    }
}
