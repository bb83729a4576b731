/*
 * Supplies app settings to the Flutter side: the build flavor from manifest meta-data, asset file
 * text, a region check on the channel ID, and the language codes Flutter should offer. The
 * language codes are read from an asset config, with hard-coded fallback lists.
 */
package com.mibetro.midrive.app.flutter

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.mibetro.midrive.app.model.LanguageBean
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.JsonUtils

fun getAppFlavor(context: Context): String? {
    return try {
        val ai: ApplicationInfo = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        val bundle = ai.metaData
        val value = bundle?.getString("APP_FLAVOR")
        // A missing, empty or whitespace-only APP_FLAVOR value becomes null, just as a failed
        // lookup does.
        value?.takeIf { it.isNotBlank() }
    } catch (e: Exception) {
        AppLogger.warnTag("ExtFlu", "getAppFlavor failed", e)
        null
    }
}

fun readAssetText(fileName: String): String? {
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

fun isNotSpecialRegion(): Boolean {
    val channelId =
        BaseApplication.fromContext(BaseApplication.getAppContext()).getChannelId()
    // Returns false only for channel IDs 2001001 and 2001002; every other ID counts as not
    // special.
    return !(channelId == 2001001L || channelId == 2001002L)
}

fun getSupportedLanguages(isXL: Boolean): List<String> {
    return try {
        // 1. 构造映射关系：Local -> Flutter
        val syncMap = mapOf(
            "zh-CN" to "zh_CN",
            "zh-TW" to "zh_TW",
            "fil" to "tl",
            "pl-PL" to "pl"
        )

        // 2. 解析 JSON
        val jsonStr = readAssetText("config/app_language.json")
        // If parsing gives null or no appLanguages, the result is an empty list, not a fallback
        // list. The static lists are used only when something in this block throws.
        val langBean = JsonUtils.fromJson(jsonStr, LanguageBean::class.java)

        // 3. 核心逻辑：先取 Key，过滤后再映射
        langBean?.appLanguages?.map { it.languageKey } // 第一步：取出所有 Key
            ?.filter { it != "default" }            // 第二步：剔除 "default"
            ?.map { syncMap[it] ?: it }             // 第三步：转换为 Flutter 语言代码
            ?: emptyList()

    } catch (e: Exception) {
        // 保底逻辑
        if (isXL) {
            // 解析失败时返回完整的静态列表
            listOf("zh_CN", "en", "ru", "es", "pt", "pl", "ja", "ko", "zh_TW", "th", "fr", "de", "cs", "ro", "hu", "uk", "vi", "id", "it", "tl", "tr", "ar", "km")
        } else {
            listOf("zh_CN", "en", "zh_TW")
        }
    }
}
