/*
 * Collects permission type and state pairs through a builder into an AppRequestPermissions value;
 * companion constants name permission types and states.
 */
package com.mibetro.dashcam.model

data class AppRequestPermissions(
    val permissions: List<PermissionsItem> = emptyList()
) {
    class Builder {
        private val list = arrayListOf<PermissionsItem>()

        fun add(item: PermissionsItem) = apply {
            list.add(item)
        }

        fun put(type: String, state: String) = apply {
            // Removes every entry whose type matches ignoring case, so put("Location", "a") then
            // put("location", "b") leaves one item, location with state b.
            list.removeAll {
                it.type.equals(type, true)
            }
            list.add(PermissionsItem(type = type, state = state))
        }

        /**
         * Copies the list, so later builder calls leave already built values unchanged.
         */
        fun build() = AppRequestPermissions(list.toMutableList())
    }

    companion object {
        const val PERMISSION_STATE_LOCATION = "location"
        const val PERMISSION_STATE_BLUETOOTH = "bluetooth"

        const val location_granted = "locationAlways"
        const val location_denied = "locationDenied"

        const val BLUETOOTH_GRANTED = "bluetoothAlways"
        const val BLUETOOTH_DENIED = "bluetoothUnauthorized"
        const val BLUETOOTH_CLOSED = "bluetoothPoweredOff"

        @JvmStatic
        fun builder() =
            Builder()
    }
}
