package com.mibetro.dashcam.model

/**
 * All four firmware entries are required, and none of them may be null.
 */
data class OtaInfo(
    val deviceOtaInfo: DeviceVersionInfo, //摄像头固件信息
    val simOtaInfo: DeviceVersionInfo, //SIM模组固件信息
    val rear4KOtaInfo: DeviceVersionInfo, //后镜固件信息
    val gofaOtaInfo: DeviceVersionInfo //GOFA 固件信息
) {
}
