/*
 * Reads nullable Int flags on DeviceListItem; null or non-positive counts as unsupported.
 */
@file:JvmName("DeviceListConfigKt")

package com.mibetro.midrive.app.model

fun DeviceListItem.supportBle(): Boolean {
    return (this.isBle ?: 0) > 0
}

fun DeviceListItem.supportFlutterBind(): Boolean {
    return (this.isFlutterBind ?: 0) > 0
}
