/*
 * Same device description as BleDeviceInfo, but every field is required and non-null.
 */
package com.mibetro.dashcam.model

data class BleDeviceInfoN2F(
    val macAddress: String,
    val deviceType: Int,
    val deviceModule: Int,
    val deviceChannel: Int

)
