/*
 * Pairs a device type number with a device module number.
 */
package com.mibetro.dashcam.model

data class  DeviceTypeModule (
    val deviceType:Int,
    val deviceModule:Int,
    )
