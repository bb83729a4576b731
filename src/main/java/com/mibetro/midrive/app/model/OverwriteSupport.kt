/*
 * Pairs a type and module with channels, which default to an empty list.
 */
package com.mibetro.midrive.app.model

data class OverwriteSupport(
    val type: Int,
    val module: Int,
    val channels: List<Long> = emptyList()
)
