/*
 * Immutable entry type and optional name, plus a mutable enabled flag defaulting to true.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign

import androidx.annotation.Keep

@Keep
internal data class CenterItem(
    val itemType: CameraOrientation,
    val itemName: String? = null,
    var isEnabled: Boolean = true
)
