/*
 * Carries a modules JSON string and an integer timeout for a BLE scan filter.
 */
package com.mibetro.dashcam.model

data class BleScanFilterBean(
    val modulesJson: String,
    val timeout: Int
)
