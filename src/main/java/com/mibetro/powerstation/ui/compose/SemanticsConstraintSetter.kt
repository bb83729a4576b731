@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.mibetro.powerstation.ui.compose

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.constraintlayout.compose.DesignInfoProvider
import androidx.constraintlayout.compose.designInfoProvider

/**
 * Semantics block that applies the captured [DesignInfoProvider] to the receiver as its design-info provider.
 */
class SemanticsConstraintSetter(private val constraintSet: DesignInfoProvider) : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Called with each receiver; the same captured set is applied every time.
     */
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        receiver.designInfoProvider = constraintSet
    }
}
