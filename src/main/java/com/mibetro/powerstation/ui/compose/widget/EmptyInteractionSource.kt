/*
 * A MutableInteractionSource that throws away every interaction passed to it and exposes an empty
 * flow, so collectors never see press, hover or focus events.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

class EmptyInteractionSource: MutableInteractionSource {
    override val interactions: Flow<Interaction> = emptyFlow()

    override suspend fun emit(interaction: Interaction) {}

    override fun tryEmit(interaction: Interaction): Boolean = true
}
