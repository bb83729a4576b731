package com.mibetro.dashcam.model

/**
 * @description 鉴权参数请求对象
 */
data class OfflineDeviceAuthReq(

    /**
     * bt mac
     */
    var btMac: String? = null,

    /**
     * device id
     */
    var deviceId: String? = null,

    /**
     * challenge body
     */
    var challengeBody: String? = null,

    /**
     * wifi mac
     */
    var wifiMac: String? = null,

    /**
     * wifi ssid
     */
    var wifiSsid: String? = null,

    /**
     * device switch
     */
    var deviceSwitchRequestDTO: DeviceSwitch? = null
)
