/*
 * Builds the list of app language codes from a bundled JSON asset. It falls back to fixed lists if
 * reading or parsing throws.
 */
package com.mibetro.dashcam.flutter

import com.mibetro.dashcam.model.LanguageBean
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.utils.JsonUtils

fun loadAppLanguages(allowTranslation: Boolean): List<String> {
    try {
        val languageMap = mapOf(
            "fil" to "tl",
            "pl-PL" to "pl",
            "zh-CN" to "zh_CN",
            "zh-TW" to "zh_TW",
        )
        val configText = readAssetText("config/app_language.json")
        val parsed = JsonUtils.fromJson(configText, LanguageBean::class.java)
        // A null parse result gives an empty list rather than the fallback.
        val rawList = parsed?.appLanguages.orEmpty()
            .map { it.languageKey }
        // Drops the default entry and rewrites mapped keys, so zh-CN becomes zh_CN and fil becomes
        // tl; other keys pass through unchanged.
        val filteredList = rawList
            .filter { it != "default" }
            .map { languageMap[it] ?: it }
        return filteredList
    } catch (_: Exception) {
        // allowTranslation picks the 22-language list; otherwise only the two Chinese codes and
        // English are returned.
        return if (allowTranslation) {
            listOf(
                "zh_CN", "en", "ru", "es", "pt", "pl", "ja", "ko", "zh_TW", "th", "fr", "de",
                "cs", "ro", "hu", "uk", "vi", "id", "it", "tl", "tr", "ar"
            )
        } else {
            listOf("zh_CN", "en", "zh_TW")
        }
    }
}

/**
 * Reads a whole asset as UTF-8 text and closes the stream, returning null on any exception.
 */
fun readAssetText(fileName: String): String? {
    return try {
        BaseApplication.getAppContext().assets.open(fileName).use { input ->
            String(input.readBytes(), Charsets.UTF_8)
        }
    } catch (_: Exception) {
        null
    }
}
