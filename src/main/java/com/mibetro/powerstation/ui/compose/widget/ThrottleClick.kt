/*
 * Gives a clickable modifier that passes each click to a ClickThrottle built from timeout through
 * runThrottled, instead of calling onClick directly.
 */
package com.mibetro.powerstation.ui.compose.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.Role

fun Modifier.throttleClick(
    timeout: Int = 100, enabled: Boolean = true,
    onClickLabel: String? = null,
    role: Role? = null,
    interactionSource: MutableInteractionSource = MutableInteractionSource(),
    onClick: () -> Unit
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        name = "throttleClick"
        properties["timeout"] = timeout
        properties["enabled"] = enabled
        properties["onClickLabel"] = onClickLabel
        properties["role"] = role
        properties["onClick"] = onClick
    },
) {
    // remember keyed on timeout keeps one ClickThrottle across recompositions, so it persists
    // between clicks; changing timeout, say from 100 to 300, builds a new one.
    remember(timeout) { ClickThrottle(timeout) }.let {
        // Passing null as the indication means no visual press feedback is drawn.
        Modifier.clickable(interactionSource, null, enabled, onClickLabel, role, { it.runThrottled(onClick) })
    }
}
