/*
 * Mutable group of device list items with optional name and category.
 */
package com.mibetro.midrive.app.model

data class DeviceGroupItem(
    var name: String? = null,
    var category: GroupCategory?,
    var lists: MutableList<DeviceListItem>?
)
