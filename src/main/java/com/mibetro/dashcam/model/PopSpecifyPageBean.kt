/*
 * Nullable fields describing a device, a user and BLE info, plus where the page was opened from.
 */
package com.mibetro.dashcam.model

data class PopSpecifyPageBean(
    val deviceType: Int?,
    val deviceModule: Int?,
    /**
     * @see fromAddBind
     * @see fromDeviceList
     * @see fromDeviceHome
     * @see fromSearchList
     */
    val from: String?,
    val userId: Int?,
    val bleDeviceInfo: String?
) {
    /**
     * Known values for from; since from is a plain String, nothing enforces these.
     */
    companion object{
        const val fromAddBind = "addBind"

        const val fromDeviceList = "deviceList"

        const val fromDeviceHome = "deviceHome"

        const val fromSearchList = "searchList"
    }
}
