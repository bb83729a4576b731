package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.semantics.z_2
import androidx.constraintlayout.compose.c1_2
import androidx.constraintlayout.compose.x0_2

/**
 * Semantics block that applies the captured [x0_2] to the receiver through [c1_2.l].
 */
class SemanticsConstraintSetter(private val constraintSet: x0_2) : (z_2) -> Unit {
    /**
     * Called with each receiver; the same captured set is applied every time.
     */
    override fun invoke(receiver: z_2) {
        c1_2.l(receiver, constraintSet)
    }
}
