/*
 * Carries a single enabled flag for a fence.
 */
package com.mibetro.dashcam.model

data class FenceStatus (
    val enabled:Boolean
)
