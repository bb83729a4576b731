/*
 * Builds and merges partial DBDeviceInfo records for one device, from either a DbDeviceBean or a
 * device-info JSON string. parseDeviceInfo turns the JSON into an increment that holds only fields
 * which are present and non-empty. mergeDeviceJson logs that increment and passes it to
 * mergeDeviceInfo, which lays it over a copy of the stored record. Both paths get bssid from
 * resolveBssid, which falls back from the DashCamUtils identifier to the Wi-Fi MAC and then to the
 * device ID. The stored record is never modified, and only a null update returns that same
 * instance.
 */
package com.mibetro.dashcam.flutter

import android.text.TextUtils
import com.mibetro.dashcam.model.DBDevice
import com.mibetro.dashcam.model.DBDeviceInfo
import com.mibetro.dashcam.model.DbDeviceBean
import com.mibetro.dashcam.utils.DashCamUtils
import com.mibetro.dashcam.utils.JsonUtils
import com.mibetro.midrive.base.utils.AppLogger
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * [DBDeviceInfo] 局部更新：解析 JSON 或 [DbDeviceBean]，合并到已有实体。
 *
 * **Null 策略**：仅当本次传入字段存在且非空（[TextUtils.isEmpty]）时才覆盖；否则保留已有实体中对应旧值。
 */
object DeviceInfoPatchHelper {

    /**
     * Builds a fresh record from a bean. bssid and deviceId come from the device row, and each
     * listed bean string is copied only when it is non-null and non-empty, so skipped fields keep
     * DBDeviceInfo's defaults. Unlike parseDeviceInfo, it sets no fWversionDate and no rear camera
     * version.
     */
    @JvmStatic
    fun createDeviceInfo(bean: DbDeviceBean, device: DBDevice): DBDeviceInfo {
        val deviceInfo = DBDeviceInfo()
        deviceInfo.bssid = resolveBssid(device)
        deviceInfo.deviceId = device.deviceId
        bean.fWversion?.takeIf { it.isNotEmpty() }?.let { deviceInfo.fWversion = it }
        bean.wifiPwd?.takeIf { it.isNotEmpty() }?.let { deviceInfo.wifiPwd = it }
        bean.apkLanguage?.takeIf { it.isNotEmpty() }?.let { deviceInfo.apkLanguage = it }
        bean.apkPwrOnWifi?.takeIf { it.isNotEmpty() }?.let { deviceInfo.apkPwrOnWifi = it }
        bean.apkTFStatus?.takeIf { it.isNotEmpty() }?.let { deviceInfo.apkTFStatus = it }
        bean.gSensor?.takeIf { it.isNotEmpty() }?.let { deviceInfo.gSensor = it }

        bean.lCDPower?.takeIf { it.isNotEmpty() }?.let { deviceInfo.lcdPower = it }
        bean.apkEventStorageAvailable?.takeIf { it.isNotEmpty() }?.let { deviceInfo.apkEventStorageAvailable = it }
        bean.apkNormalStorageAvailable?.takeIf { it.isNotEmpty() }?.let { deviceInfo.apkNormalStorageAvailable = it }

        bean.edogDataVersion?.takeIf { it.isNotEmpty() }?.let { deviceInfo.edogDataVersion = it }
        // edogChannel is taken whenever it is non-null, with no emptiness check, and is converted
        // through toLong.
        bean.edogChannel?.let { deviceInfo.edogChannel = it.toLong() }
        return deviceInfo
    }
    /**
     * 从 JSON 组装一份「增量」[DBDeviceInfo]，供 [mergeDeviceInfo] 与旧行合并。
     * JSON 里缺失或 `null` / 空字符串的字段不出现在结果中，合并时不会覆盖已有字段。
     *
     * @param deviceJson 设备信息 JSON 字符串
     * @param deviceId   设备 ID
     * @param device     设备行，用于解析 `bssid`；可为 null 时用 [deviceId] 兜底
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseDeviceInfo(deviceJson: String, deviceId: String, device: DBDevice?): DBDeviceInfo {
        val d = DBDeviceInfo()
        d.deviceId = deviceId
        // bssid falls back to deviceId when device is null or resolves to nothing, so the
        // increment always carries a non-null bssid.
        d.bssid = resolveBssidOr(device, deviceId)

        // Malformed JSON throws JSONException here, before any field has been read.
        val o = JSONObject(deviceJson)
        optNonEmptyString(o, "fWversion")?.let { d.fWversion = it }
        // The has/isNull check leaves the field unset for a missing key or a JSON null. A present
        // but non-numeric value still passes the check, and optLong then yields 0.
        if (o.has("fWversionDate") && !o.isNull("fWversionDate")) {
            d.fWversionDate = o.optLong("fWversionDate")
        }
        optNonEmptyString(o, "edogDataVersion")?.let { d.edogDataVersion = it }
        if (o.has("edogChannel") && !o.isNull("edogChannel")) {
            d.edogChannel = o.optLong("edogChannel")
        }
        // The key versionRear fills rear4kCameraVersion. The key lCDPower fills lcdPower, and the
        // other string keys match their field names.
        optNonEmptyString(o, "versionRear")?.let { d.rear4kCameraVersion = it }
        optNonEmptyString(o, "wifiPwd")?.let { d.wifiPwd = it }
        optNonEmptyString(o, "apkLanguage")?.let { d.apkLanguage = it }
        optNonEmptyString(o, "apkPwrOnWifi")?.let { d.apkPwrOnWifi = it }
        optNonEmptyString(o, "apkTFStatus")?.let { d.apkTFStatus = it }
        optNonEmptyString(o, "gSensor")?.let { d.gSensor = it }
        optNonEmptyString(o, "lCDPower")?.let { d.lcdPower = it }
        optNonEmptyString(o, "apkEventStorageAvailable")?.let { d.apkEventStorageAvailable = it }
        optNonEmptyString(o, "apkNormalStorageAvailable")?.let { d.apkNormalStorageAvailable = it }
        return d
    }

    private fun resolveBssidOr(device: DBDevice?, fallback: String): String {
        return resolveBssid(device) ?: fallback
    }

    /**
     * Tries the DashCamUtils identifier first and swallows any exception it throws. Then it tries
     * wifiMac, then deviceId. It returns null for a null device.
     */
    private fun resolveBssid(device: DBDevice?): String? {
        if (device == null) return null
        var bssid: String? = null
        try {
            val identifier = DashCamUtils.getDeviceIdentifier(device)
            if (!TextUtils.isEmpty(identifier)) {
                bssid = identifier
            }
        } catch (ignored: Exception) {
            // ignore
        }
        if (TextUtils.isEmpty(bssid)) {
            bssid = if (!TextUtils.isEmpty(device.wifiMac)) device.wifiMac else device.deviceId
        }
        return bssid
    }

    /**
     * Returns null for a missing key, a JSON null or an empty string, so callers can chain ?.let
     * and skip the field. Checking isNull first keeps a JSON null from reaching optString.
     */
    private fun optNonEmptyString(o: JSONObject, key: String): String? {
        if (!o.has(key) || o.isNull(key)) return null
        val s = o.optString(key, null)
        return if (s != null && s.isNotEmpty()) s else null
    }

    /** 解析 JSON 并与 [info] Merge：仅覆盖明确提供的非空字段，见 [parseDeviceInfo]。 */
    @JvmStatic
    @Throws(JSONException::class)
    fun mergeDeviceJson(info: DBDeviceInfo?, deviceJson: String, deviceId: String, device: DBDevice?): DBDeviceInfo {
        val deviceInfoTmp = parseDeviceInfo(deviceJson, deviceId, device)
        // Wi-Fi 密码不写入日志
        AppLogger.debug("===>merge之后：" + JsonUtils.toJson(copyDeviceInfo(deviceInfoTmp).apply { wifiPwd = null }))
        return mergeDeviceInfo(info, deviceInfoTmp)
    }

    /**
     * Copies field by field. Any DBDeviceInfo field missing from this list is lost whenever
     * mergeDeviceInfo copies the stored record.
     */
    private fun copyDeviceInfo(s: DBDeviceInfo): DBDeviceInfo {
        val d = DBDeviceInfo()
        d.bssid = s.bssid
        d.deviceId = s.deviceId
        d.timestamp = s.timestamp
        d.lcdPower = s.lcdPower
        d.gSensor = s.gSensor
        d.fWversion = s.fWversion
        d.fWversionDate = s.fWversionDate
        d.apkPwrOnWifi = s.apkPwrOnWifi
        d.apkLanguage = s.apkLanguage
        d.apkTFStatus = s.apkTFStatus
        d.apkEventStorageAvailable = s.apkEventStorageAvailable
        d.apkNormalStorageAvailable = s.apkNormalStorageAvailable
        d.apkLanguageList = s.apkLanguageList
        d.apkGetSpeechSens = s.apkGetSpeechSens
        d.apkParkMonitor = s.apkParkMonitor
        d.ssid = s.ssid
        d.wifiPwd = s.wifiPwd
        d.rear4kCameraVersion = s.rear4kCameraVersion
        d.rear4kCameraChannel = s.rear4kCameraChannel
        d.edogDataVersion = s.edogDataVersion
        d.edogChannel = s.edogChannel
        return d
    }

    /**
     * 将 [u] 与已有行 [remote] 合并到 [remote] 的副本中（不修改 [remote]）；[u] 为 null 时直接返回 [remote]。
     */
    @JvmStatic
    fun mergeDeviceInfo(remote: DBDeviceInfo?, u: DBDeviceInfo?): DBDeviceInfo {
        // With no update, the stored record is returned as is, without a copy. When both arguments
        // are null, an empty record is returned.
        if (u == null) return remote ?: DBDeviceInfo()
        val m = if (remote != null) copyDeviceInfo(remote) else DBDeviceInfo()

        // Identity fields only fill gaps: an existing bssid or deviceId is kept even when the
        // update carries a different one.
        if (TextUtils.isEmpty(m.bssid) && !TextUtils.isEmpty(u.bssid)) {
            m.bssid = u.bssid
        }
        if (TextUtils.isEmpty(m.deviceId) && !TextUtils.isEmpty(u.deviceId)) {
            m.deviceId = u.deviceId
        }

        // Numeric fields overwrite whenever they are non-null, so a 0 that optLong produced from
        // the JSON replaces a stored value.
        u.timestamp?.let { m.timestamp = it.toLong() }

        // String fields overwrite only when the update is non-empty. For example, a stored
        // fWversion of "1.0" stays "1.0" when the update is "", and becomes "1.2" when the update
        // is "1.2".
        u.lcdPower.notEmptyAppend { m.lcdPower = it }
        u.gSensor.notEmptyAppend { m.gSensor = it }
        u.fWversion.notEmptyAppend { m.fWversion = it }
        u.fWversionDate?.let { m.fWversionDate = it.toLong() }
        u.apkPwrOnWifi.notEmptyAppend { m.apkPwrOnWifi = it }
        u.apkLanguage.notEmptyAppend { m.apkLanguage = it }
        u.apkTFStatus.notEmptyAppend { m.apkTFStatus = it }
        u.apkEventStorageAvailable.notEmptyAppend { m.apkEventStorageAvailable = it }
        u.apkNormalStorageAvailable.notEmptyAppend { m.apkNormalStorageAvailable = it }
        u.apkLanguageList.notEmptyAppend { m.apkLanguageList = it }
        u.apkGetSpeechSens.notEmptyAppend { m.apkGetSpeechSens = it }
        u.apkParkMonitor.notEmptyAppend { m.apkParkMonitor = it }
        u.ssid.notEmptyAppend { m.ssid = it }
        u.wifiPwd.notEmptyAppend { m.wifiPwd = it }
        u.rear4kCameraVersion.notEmptyAppend { m.rear4kCameraVersion = it }
        u.rear4kCameraChannel.notEmptyAppend { m.rear4kCameraChannel = it }
        u.edogDataVersion.notEmptyAppend { m.edogDataVersion = it }
        u.edogChannel?.let { m.edogChannel = it.toLong() }

        return m
    }

    /**
     * Runs apply only for a non-null, non-empty receiver. The !! holds because TextUtils.isEmpty
     * treats null as empty.
     */
    private fun String?.notEmptyAppend(apply: (String) -> Unit) {
        if (!TextUtils.isEmpty(this)) {
            apply(this!!)
        }
    }

}
