/*
 * Immutable pair of a permission type and its state, both plain strings.
 */
package com.mibetro.dashcam.model

data class PermissionsItem(
    val type: String,
    val state: String,
)
