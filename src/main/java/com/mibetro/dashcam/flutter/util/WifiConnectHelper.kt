/*
 * Exposes the WiFi connect codec to Java as static methods, forwarding callback decoding and
 * parameter encoding unchanged to WifiConnectParamCodec.
 */
package com.mibetro.dashcam.flutter.util

import com.mibetro.dashcam.model.WifiConnectHelpCallbackArgs
import com.mibetro.dashcam.model.WifiConnectParam
import kotlin.jvm.JvmStatic

object WifiConnectHelper {
    @JvmStatic
    fun parseCallbackArgs(arguments: Map<String, *>): WifiConnectHelpCallbackArgs {
        return WifiConnectParamCodec.decode(arguments)
    }

    @JvmStatic
    fun encodeParam(param: WifiConnectParam): String {
        return WifiConnectParamCodec.encode(param)
    }
}
