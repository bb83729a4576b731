package com.mibetro.dashcam.ui.helper.sdcard

/**
 * SD 卡检查配置
 */
data class SDCardCheckConfig(
    val deviceId: String,
    val deviceType: Int,
    val deviceModule: Int,
    val showDialogOnError: Boolean = true,
    val retryCount: Int = 3,
    val retryDelayMs: Long = 400L
)
