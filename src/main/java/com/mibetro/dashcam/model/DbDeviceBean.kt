/*
 * Holds one device's record as a data class in which every field except deviceId is optional, and
 * converts it into a DBDevice. The conversion copies only some of the fields, so firmware,
 * language, storage and several other values are not carried over.
 */
package com.mibetro.dashcam.model

data class DbDeviceBean (
    val deviceId: String,
    val userId: Int? = null,
    val type: Int? = null,
    val module: Int? = null,
    val channel: Int? = null,
    val wifiMac: String? = null,
    val ssid: String? = null,
    val wifiPublicKey: String? = null,
    val btMac: String? = null,
    val btIdentifier: String? = null,
    val btAesKey: String? = null,
    val name: String? = null,
    val nickName: String? = null,
    val fWversion: String? = null,
    val softwareSubVersion: String? = null,
    val wifiChannelFlag: Boolean? = null,
    val guidemode: Boolean? = null,
    val reportType: Boolean?= null,
    val createTimeStamp: Long? = null,
    val updateTimeStamp: Long? = null,
    val bindTime: Long? = null,
    val localData: Boolean?= null,

    val connectKey: String? = null,
    val wifiPwd: String? = null,
    val apkLanguage: String? = null,
    val apkPwrOnWifi: String? = null,
    val apkTFStatus: String? = null,
    val gSensor: String? = null,
    val lCDPower: String? = null,
    val apkEventStorageAvailable: String? = null,
    val apkNormalStorageAvailable: String? = null,
    val edogDataVersion: String? = null,
    val edogChannel:Long? =null
) {
    /**
     * Starts from the required deviceId and assigns each copied field directly, so a field that is
     * null here is set to null on the result.
     */
    fun toDBDevice(): DBDevice {
        val dbDevice = DBDevice(deviceId)
        // The safe call widens Int to Long only when a value exists: userId 7 becomes 7L, while
        // null stays null.
        dbDevice.userId=userId?.toLong()
        dbDevice.type = type
        dbDevice.module = module
        dbDevice.channel = channel?.toLong()
        dbDevice.wifiMac = wifiMac
        dbDevice.ssid = ssid
        dbDevice.wifiPublicKey = wifiPublicKey
        dbDevice.btMac = btMac
        dbDevice.btAesKey = btAesKey
        // nickName takes priority over name. A null nickName with name "Cam" gives "Cam", and both
        // null gives null.
        dbDevice.nickName = nickName ?: name
        dbDevice.bindTime = bindTime
        dbDevice.createTimeStamp = createTimeStamp
        dbDevice.updateTimeStamp = updateTimeStamp
        dbDevice.localData = localData
        dbDevice.connectKey = connectKey

        return dbDevice
    }
}
