/*
 * Converts flat key/value data between Bundle and JSONObject, dropping anything it cannot
 * represent instead of failing. bundleToJson keeps only String, Boolean, Int, Long, Double and
 * Float values. jsonToBundle and fillBundleFromJson copy only scalar JSON values, skip nulls and
 * nested objects or arrays, and write strings only when they are non-empty. The remaining helpers
 * normalise strings so that missing or null inputs come out as an empty string.
 */
package com.mibetro.dashcam.flutter.util

import android.os.Bundle
import android.text.TextUtils
import com.mibetro.midrive.base.utils.AppLogger
import org.json.JSONArray
import org.json.JSONObject

/**
 * Flutter/JSB 侧 Bundle 与 JSON 的转换工具。
 */
object BundleJsonConverter {
    /**
     * 将 Bundle 中的基础类型字段转为 JSONObject。
     */
    fun bundleToJson(params: Bundle?): JSONObject {
        val json = JSONObject()
        if (params == null) {
            return json
        }
        // Guards the key iteration itself; a failure here returns whatever was copied so far, and
        // nothing is logged.
        runCatching {
            for (key in params.keySet()) {
                putPrimitive(json, params, key)
            }
        }
        return json
    }

    /**
     * 将 JSON 转为 Bundle。
     */
    fun jsonToBundle(json: JSONObject): Bundle {
        val bundle = Bundle()
        fillBundleFromJson(bundle, json)
        return bundle
    }

    /**
     * 将 JSON 内容写入已有 Bundle。
     */
    fun fillBundleFromJson(target: Bundle, json: JSONObject) {
        copyJsonToBundle(target, json)
    }

    /**
     * 逐字段写入 JSONObject，仅处理基础类型。
     */
    private fun putPrimitive(json: JSONObject, params: Bundle, key: String) {
        if (!params.containsKey(key)) {
            return
        }
        runCatching {
            // Float is widened to Double. Any other value type, such as arrays, nested Bundles or
            // null, matches no branch and is left out of the JSON.
            when (val value = params.get(key)) {
                is String -> json.put(key, value)
                is Boolean -> json.put(key, value)
                is Int -> json.put(key, value)
                is Long -> json.put(key, value)
                is Double -> json.put(key, value)
                is Float -> json.put(key, value.toDouble())
            }
        }.onFailure { throwable ->
            AppLogger.debug("===> putBundleKeyIfPrimitive error ${throwable.message}")
        }
    }

    /**
     * 逐字段写入 Bundle，跳过 null、JSONObject 与 JSONArray。
     */
    private fun copyJsonToBundle(target: Bundle, json: JSONObject) {
        val iterator = json.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = json.opt(key)
            // An explicit JSON null is skipped, so the target keeps any value it already had for
            // that key.
            if (value == JSONObject.NULL || value == null) {
                continue
            }
            if (value is JSONObject || value is JSONArray) {
                continue
            }
            putValue(target, key, value)
        }
    }

    /**
     * 按值类型写入 Bundle，保持 Int/Long/Boolean 等类型不被字符串化。
     */
    private fun putValue(target: Bundle, key: String, value: Any) {
        // Whole-number doubles are stored as Int: 3.0 becomes putInt 3, while 2.5 stays a Double.
        // A value outside the Int range, such as 3e10, saturates in toInt to 2147483647, fails the
        // equality check and stays a Double. Other Number types are stored through toInt, and
        // anything else is stored by its string form.
        when (value) {
            is String -> putNonEmptyString(target, key, value)
            is Boolean -> target.putBoolean(key, value)
            is Int -> target.putInt(key, value)
            is Long -> target.putLong(key, value)
            is Double -> if (value.toDouble() == value.toInt().toDouble()) {
                target.putInt(key, value.toInt())
            } else {
                target.putDouble(key, value.toDouble())
            }
            is Number -> target.putInt(key, value.toInt())
            else -> putNonEmptyString(target, key, value.toString())
        }
    }

    /**
     * 将非空字符串写入 Bundle，空值不写入。
     */
    fun putNonEmptyString(target: Bundle, key: String, value: String) {
        // An empty string writes nothing, so a key already in the Bundle keeps its old value.
        if (!TextUtils.isEmpty(value)) {
            target.putString(key, value)
        }
    }

    /**
     * 读取字符串字段；缺失或为 null 时返回空串。
     */
    fun getStringOrEmpty(json: JSONObject, key: String): String {
        // The isNull check turns an explicit JSON null into an empty string. Other non-string
        // values come back in their string form through optString, for example 5 gives "5".
        if (!json.has(key) || json.isNull(key)) {
            return ""
        }
        return json.optString(key, "")
    }


    /** 取第一个非空字符串，供多字段兜底。 */
    fun firstNonEmpty(vararg values: String): String {
        // Returns the first argument that is non-empty; with no arguments, or when all are empty,
        // the result is an empty string.
        for (value in values) {
            if (!TextUtils.isEmpty(value)) {
                return value
            }
        }
        return ""
    }

    /** 宽松转字符串，避免为 null 时被字符串化成 "null"。*/
    fun toStringOrEmpty(value: Any?): String {
        return value?.toString() ?: ""
    }
}
