/*
 * Closed set of three device categories, each carrying its lowercase string value.
 */
package com.mibetro.midrive.app.model

sealed class DeviceCategory(val value: String) {
    data object Dashcam : DeviceCategory("dashcam")
    data object RearviewMirror : DeviceCategory("rearviewmirror")
    data object Other : DeviceCategory("other")
}
