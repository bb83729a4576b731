/*
 * Carries a device's MAC address with its type, module and channel numbers.
 */
package com.mibetro.midrive.app.model

data class BleInfoN2F(
    val macAddress: String,
    val deviceType: Int,
    val deviceModule: Int,
    val deviceChannel: Int
)
