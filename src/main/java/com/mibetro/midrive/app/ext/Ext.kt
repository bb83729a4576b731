/*
 * Helpers for choosing a display name for a BLE device and for reading app asset files as UTF-8
 * text.
 */
package com.mibetro.midrive.app.ext

import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.service.IPlatformPlugin
import com.xiaomi.miot.core.bluetooth.ble.BleDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取设备显示名称
 * 优先级：
 * (名称合法有效) > (SSID 前缀，MAC 后缀有效时) > 插件名称 > 空字符串
 */
fun getDeviceDisplayName(deviceInfo: BleDevice, plugin: IPlatformPlugin?): String {
    // 检查并精简 name：去除空格后判空，并过滤字面量 "null" (不区分大小写)
    val rawName = deviceInfo.name?.trim()
    if (!rawName.isNullOrEmpty() && rawName.lowercase() != "null") {
        return rawName
    }

    // Only the first SSID prefix the plugin lists is used. The MAC suffix below only decides
    // whether this prefix is returned; it is never appended to it.
    val prefix = plugin?.wifiSSidPrefixs?.firstOrNull()
    val address = deviceInfo.address

    // 检查 suffix 判空
    val suffix = getMacSuffix(address)
    if (!suffix.isNullOrEmpty() && !prefix.isNullOrEmpty()) {
        return prefix
    }

    return plugin?.pluginName ?: ""
}

fun getMacSuffix(mac: String): String? {
    // Needs exactly six colon-separated parts. For example, "AA:BB:CC:DD:EE:FF" gives "EEFF",
    // while a dash-separated or shorter address gives null.
    val macList: List<String> = mac.split(":")
    if (macList.size == 6) {
        return "${macList[4]}${macList[5]}"
    }
    return null
}

/**
 * Runs the blocking asset read on the IO dispatcher and returns the same result as
 * readAssetFileSync.
 */
suspend fun readAssetFile(fileName: String): String? = withContext(Dispatchers.IO) {
    readAssetFileSync(fileName)
}

fun readAssetFileSync(fileName: String): String? {
    return try {
        val appContext = BaseApplication.getAppContext()
        appContext.assets.open(fileName).use { inputStream ->
            val buffer = inputStream.readBytes()
            String(buffer, Charsets.UTF_8)
        }
    } catch (e: Exception) {
        null
    }
}
