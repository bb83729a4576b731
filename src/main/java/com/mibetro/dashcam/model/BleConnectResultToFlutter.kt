package com.mibetro.dashcam.model

/**
 * Defaults let a plain success result omit isUserIdMismatch and errMsg.
 */
data class BleConnectResultToFlutter(
    val success: Boolean,
    val isUserIdMismatch: Boolean = false,
    val errMsg: String? = null,
)
