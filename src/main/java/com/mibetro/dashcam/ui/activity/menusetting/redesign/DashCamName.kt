/*
 * Immutable value pairing a dash cam name string with an integer type.
 */
package com.mibetro.dashcam.ui.activity.menusetting.redesign

import androidx.annotation.Keep

@Keep
data class DashCamName(val name: String, val type: Int)
