/*
 * Reports a BLE scan event as a state string, STATE_RESULT or STATE_END, with optional device
 * details that setData fills from a BleDevice.
 */
package com.mibetro.dashcam.model

import com.xiaomi.miot.core.bluetooth.ble.BleDevice

data class BleScanResultToFlutter(
    val state: String,
    val deviceInfo: BleDeviceInfo? = null
) {
    data class BleDeviceInfo(
        var macAddress: String = "",
        var deviceType: Int = 0,
        var deviceModule: Int = 0,
        var deviceChannel: Int = 0,
        var rssi: Int = 0,
        var name: String = ""
    ) {
        /**
         * Overwrites all six fields in place from the scanned device; a null name becomes the text
         * "NULL" rather than staying empty.
         */
        fun setData(bleDevice: BleDevice) {
            macAddress = bleDevice.address
            deviceType = bleDevice.deviceType
            deviceModule = bleDevice.deviceModel
            deviceChannel = bleDevice.deviceChannel
            rssi = bleDevice.rssi
            name = bleDevice.name ?: "NULL"
        }
    }

    companion object {
        const val STATE_RESULT = "nativeScanResult"
        const val STATE_END = "nativeScanEnd"
    }
}
