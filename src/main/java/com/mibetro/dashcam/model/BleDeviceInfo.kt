/*
 * Describes a BLE device by MAC address and type, module and channel numbers, all nullable.
 */
package com.mibetro.dashcam.model

data class BleDeviceInfo(
    val deviceChannel: Int?,
    val deviceModule: Int?,
    val deviceType: Int?,
    val macAddress: String?
)
