/*
 * Holds a mutable list of type strings, so its equality and hashCode shift whenever that list is
 * changed.
 */
package com.mibetro.dashcam.model

data class PermissionBean(
        val types: MutableList<String>
)
