/*
 * Immutable result carrying an info string together with integer type and module codes.
 */
package com.mibetro.dashcam.model

data class OfflineDeviceAuthResult(

    val info: String,

    val type: Int,

    val module: Int
)
