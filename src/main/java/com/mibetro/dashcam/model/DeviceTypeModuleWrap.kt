/*
 * Wraps an optional, possibly null list of device type-module pairs.
 */
package com.mibetro.dashcam.model

data class DeviceTypeModuleWrap(
    val deviceModuleList:List<DeviceTypeModule>?
)
