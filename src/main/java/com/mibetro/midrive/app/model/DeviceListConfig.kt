/*
 * Holds the betaDevices, newDevices and devices lists of device items.
 */
package com.mibetro.midrive.app.model

data class DeviceListConfig(
    val betaDevices: List<DeviceListItem>,
    val newDevices: List<DeviceListItem>,
    val devices: List<DeviceListItem>
)
