package com.mibetro.midrive.app.model

/**
 * WiFi 状态快照。
 */
data class WifiStateN2F(
    val wifiEnabled: Boolean,
    val connected: Boolean,
    val ssid: String?,
    val bssid: String?
)
