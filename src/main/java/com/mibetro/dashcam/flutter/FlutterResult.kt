package com.mibetro.dashcam.flutter

import com.mibetro.dashcam.model.SimPluginDetail

/**
 * Holds either a possibly null plugin detail or an error code with an optional message.
 */
sealed class FlutterResult {
    data class Success(val detail: SimPluginDetail?) : FlutterResult()
    data class Error(val code: Int, val message: String?) : FlutterResult()
}
