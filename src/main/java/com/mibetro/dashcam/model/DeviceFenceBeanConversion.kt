/*
 * Copies each DeviceFence field one to one into a DeviceFenceBean; JvmName lets Java callers reach
 * it as DeviceFenceBeanKt.
 */
@file:JvmName("DeviceFenceBeanKt")

package com.mibetro.dashcam.model

fun DeviceFence.toDeviceFenceBean(): DeviceFenceBean {
    return DeviceFenceBean(
        deviceId = this.deviceId,
        coordinatesLng = this.coordinatesLng,
        address = this.address,
        poi = this.poi,
        radius = this.radius,
        coordinatesLat = this.coordinatesLat,
        status = this.status,
        radiusUnit = this.radiusUnit
    )
}
