/*
 * Groups device identifiers, MAC, Wi-Fi SSID, a JSON string, an int type and an Android Bundle as
 * one value.
 */
package com.mibetro.dashcam.model

import android.os.Bundle

data class WifiConnectHelpCallbackArgs(
    val paramsJson: String,
    val deviceId: String,
    val subDeviceId: String,
    val mac: String,
    val wifiSsid: String,
    val type: Int,
    val data: Bundle
)
