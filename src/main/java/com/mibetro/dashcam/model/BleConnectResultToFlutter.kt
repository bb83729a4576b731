package com.mibetro.dashcam.model

/**
 * Defaults let a plain success result omit userIdNotMatch and eror.
 */
data class BleConnectResultToFlutter(
    val isAuth: Boolean,
    val userIdNotMatch: Boolean = false,
    val eror: String? = null,
)
