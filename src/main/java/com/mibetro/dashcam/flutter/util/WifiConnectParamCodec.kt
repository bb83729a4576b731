/*
 * Turns a WifiConnectParam into the JSON string sent across the bridge, and turns the callback
 * argument map back into a WifiConnectHelpCallbackArgs. decode reads paramsJson, wifiMac and
 * wifiSSID from the map and parses paramsJson into ParsedParams. The top-level mac and SSID take
 * priority over those inside paramsJson. buildCallbackArgs then assembles the result and its data
 * Bundle. JSON errors in encode and parseParams are logged and replaced by defaults instead of
 * being thrown.
 */
package com.mibetro.dashcam.flutter.util

import android.os.Bundle
import android.text.TextUtils
import com.mibetro.dashcam.model.WifiConnectHelpCallbackArgs
import com.mibetro.dashcam.model.WifiConnectParam
import com.mibetro.midrive.base.utils.AppLogger
import org.json.JSONObject

/**
 * WiFi 连接入参编码/解析工具。
 * - 统一处理 WifiConnectParam 与回调 paramsJson 的转换。
 * - 输出结构为 {type, mac, deviceId, autoConnect, wifiSsid, data}。
 */
internal object WifiConnectParamCodec {
    private const val TAG = "WifiConnectParamJson"
    private const val KEY_TYPE = "type"
    private const val KEY_MAC = "mac"
    private const val KEY_DEVICE_ID = "deviceId"
    private const val KEY_AUTO_CONNECT = "autoConnect"
    private const val KEY_WIFI_SSID = "wifiSsid"
    private const val KEY_DATA = "data"
    /**
     * These keys are read from the callback argument map; wifiSSID differs in case from the
     * wifiSsid key used in the payload and in the data Bundle.
     */
    private const val KEY_PARAMS_JSON = "paramsJson"
    private const val KEY_WIFI_MAC = "wifiMac"
    private const val KEY_WIFI_SSID_UPPER = "wifiSSID"

    /**
     * 编码连接入参。
     */
    fun encode(param: WifiConnectParam): String {
        // Any exception while building the payload is logged, and "{}" is returned instead.
        return runCatching {
            val payload = JSONObject()
            payload.put(KEY_TYPE, param.type)
            // Null mac and deviceId are written as empty strings so these keys are always present,
            // whereas wifiSsid and data are omitted when empty or null.
            payload.put(KEY_MAC, param.mac ?: "")
            payload.put(KEY_DEVICE_ID, param.deviceId ?: "")
            payload.put(KEY_AUTO_CONNECT, param.isAutoConnect)
            if (!TextUtils.isEmpty(param.wifiSsid)) {
                payload.put(KEY_WIFI_SSID, param.wifiSsid)
            }
            if (param.data != null) {
                // Only the scalar Bundle values that bundleToJson keeps end up in the payload.
                payload.put(KEY_DATA, BundleJsonConverter.bundleToJson(param.data))
            }
            payload.toString()
        }.getOrElse { throwable ->
            AppLogger.errorTag(TAG, "encode failed", throwable)
            "{}"
        }
    }

    /**
     * 解析 JSB 回调参数，统一补齐 deviceId/subDeviceId/type/wifi 信息。
     */
    fun decode(arguments: Map<String, *>): WifiConnectHelpCallbackArgs {
        val paramsJson = BundleJsonConverter.toStringOrEmpty(arguments[KEY_PARAMS_JSON])
        val wifiMac = BundleJsonConverter.toStringOrEmpty(arguments[KEY_WIFI_MAC])
        val wifiSsid = BundleJsonConverter.toStringOrEmpty(arguments[KEY_WIFI_SSID_UPPER])
        // With no paramsJson, the result still carries the top-level mac and SSID, but with type 0
        // and empty ids.
        if (TextUtils.isEmpty(paramsJson)) {
            return buildCallbackArgs("", ParsedParams.empty(), wifiMac, wifiSsid)
        }
        val parsedParams = parseParams(paramsJson)
        // Top-level callback values take priority: if wifiMac is empty, the mac inside paramsJson
        // is used, and if both are empty the result is an empty string.
        val resolvedMac = BundleJsonConverter.firstNonEmpty(wifiMac, parsedParams.mac)
        val resolvedWifiSsid = BundleJsonConverter.firstNonEmpty(wifiSsid, parsedParams.wifiSsid)
        return buildCallbackArgs(paramsJson, parsedParams, resolvedMac, resolvedWifiSsid)
    }

    /** 解析 JSON 入参并填充默认值，避免空指针。 */
    private fun parseParams(paramsJson: String): ParsedParams {
        return runCatching {
            val json = JSONObject(paramsJson)
            // optJSONObject returns null when data is missing or is not an object, so an empty
            // object stands in and the later lookups yield empty strings.
            val dataJson = json.optJSONObject(KEY_DATA) ?: JSONObject()
            val type = json.optInt(KEY_TYPE, 0)
            val mac = json.optString(KEY_MAC, "")
            // deviceId prefers the top-level field and falls back to data.deviceId.
            val deviceId = BundleJsonConverter.firstNonEmpty(
                json.optString(KEY_DEVICE_ID, ""),
                BundleJsonConverter.getStringOrEmpty(dataJson, "deviceId")
            )
            val wifiSsid = json.optString(KEY_WIFI_SSID, "")
            val subDeviceId = BundleJsonConverter.getStringOrEmpty(dataJson, "subDeviceId")
            ParsedParams(
                type = type,
                mac = mac,
                deviceId = deviceId,
                wifiSsid = wifiSsid,
                subDeviceId = subDeviceId,
                dataJson = dataJson
            )
        }.getOrElse { throwable ->
            AppLogger.errorTag(TAG, "decode failed", throwable)
            // Malformed paramsJson lands here, and decode still passes the raw string on as
            // paramsJson in the result.
            ParsedParams.empty()
        }
    }

    /** 构建回调实体，统一补齐 data 扩展字段。 */
    private fun buildCallbackArgs(
        paramsJson: String,
        params: ParsedParams,
        wifiMac: String,
        wifiSsid: String
    ): WifiConnectHelpCallbackArgs {
        // Falls back to reading subDeviceId from dataJson when the parsed value is empty.
        val subDeviceId = BundleJsonConverter.firstNonEmpty(
            params.subDeviceId,
            BundleJsonConverter.getStringOrEmpty(params.dataJson, "subDeviceId")
        )
        val data = buildBundle(params.dataJson, params.deviceId, subDeviceId, wifiMac, wifiSsid, params.type)
        return WifiConnectHelpCallbackArgs(
            paramsJson = paramsJson,
            deviceId = params.deviceId,
            subDeviceId = subDeviceId,
            mac = wifiMac,
            wifiSsid = wifiSsid,
            type = params.type,
            data = data
        )
    }

    /** 基于 data JSON + 扩展字段构建 Bundle，避免字段缺失。 */
    private fun buildBundle(
        dataJson: JSONObject,
        deviceId: String,
        subDeviceId: String,
        mac: String,
        wifiSsid: String,
        type: Int
    ): Bundle {
        // Data fields are copied first and the resolved fields afterwards. So a non-empty
        // deviceId, subDeviceId, mac or wifiSsid overwrites a data key of the same name, while an
        // empty one leaves the data value in place.
        val bundle = Bundle()
        runCatching {
            BundleJsonConverter.fillBundleFromJson(bundle, dataJson)
        }.onFailure { throwable ->
            AppLogger.errorTag(TAG, "copy data failed", throwable)
        }
        BundleJsonConverter.putNonEmptyString(bundle, KEY_DEVICE_ID, deviceId)
        BundleJsonConverter.putNonEmptyString(bundle, "subDeviceId", subDeviceId)
        BundleJsonConverter.putNonEmptyString(bundle, KEY_MAC, mac)
        BundleJsonConverter.putNonEmptyString(bundle, KEY_WIFI_SSID, wifiSsid)
        // type is written unconditionally, so a data entry named type is always replaced; for
        // example, data {"type":2} with no top-level type ends up with type 0.
        bundle.putInt(KEY_TYPE, type)
        return bundle
    }

    /** 连接入参解析结果。 */
    private data class ParsedParams(
        val type: Int,
        val mac: String,
        val deviceId: String,
        val wifiSsid: String,
        val subDeviceId: String,
        val dataJson: JSONObject
    ) {
        companion object {
            /**
             * These defaults are used when paramsJson is empty or cannot be parsed: type 0, empty
             * strings and an empty data object.
             */
            fun empty(): ParsedParams {
                return ParsedParams(0, "", "", "", "", JSONObject())
            }
        }
    }
}
