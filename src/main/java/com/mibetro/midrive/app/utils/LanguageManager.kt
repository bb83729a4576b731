/*
 * Keeps the app's chosen language as a JSON-serialised MaiAppLanguage in private shared
 * preferences and turns it into a Locale for AppCompat, resource configurations and the distance
 * unit. A stored languageKey of "default" means follow the system, and getSystemLocale resolves
 * that by reading system properties through reflection, falling back to the first locale of the
 * system resources. switchLanguage is the main entry point: it reads the saved language, applies
 * it app-wide, replaces the context held by BaseApplication with a reconfigured one and announces
 * the change by local broadcast. saveAppLanguage must therefore run before switchLanguage for a
 * new choice to take effect.
 */
package com.mibetro.midrive.app.utils

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.mibetro.midrive.app.R
import com.mibetro.midrive.app.model.MaiAppLanguage
import com.mibetro.midrive.base.BaseApplication
import com.mibetro.midrive.base.utils.AppLogger
import com.mibetro.midrive.base.utils.JsonUtils
import com.mibetro.midrive.base.utils.UnitManager
import java.util.Locale

object LanguageManager {


    /**
     * Builds a context whose configuration uses the given language code, with "default" mapped to
     * the system locale; as a side effect it also changes the process-wide default Locale.
     */
    @Deprecated("")
    fun createContextWithLanguage(context: Context, language: String): Context {
        val locale = if (language == "default") {
            // 获取系统语言
            getSystemLocale()
        } else {
            Locale(language)
        }

        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)

        config.setLocale(locale)

        val newContext = context.createConfigurationContext(config)

        // 如果传入的就是 Application，更新全局资源配置
        if (context is Application) {
            // Only when an Application is passed is the shared system Resources object updated
            // with the new configuration as well.
            Resources.getSystem().updateConfiguration(config, Resources.getSystem().displayMetrics)
        }


        return newContext
    }


    /**
     * An empty locale list hands the locale choice back to the system; otherwise languageKey is
     * parsed as a language tag, e.g. "en" or "zh-CN".
     */
    fun switchLanguage(context: Context) {
        val appLanguage = getAppLanguage()
        if (appLanguage.languageKey == "default") {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        } else {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(appLanguage.languageKey))
        }
        AppLogger.debug("switchLanguage ===> appLanguage:$appLanguage")
        // createNewContext reads the saved language again, so BaseApplication ends up holding a
        // context configured for the same locale just given to AppCompat.
        BaseApplication.setAppContext(createNewContext(context))
        // Receivers registered with LocalBroadcastManager for this action learn of the change; the
        // intent carries no extras, so they must read the new language themselves.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("com.mibetro.midrive.app.switch.language"))
        RegionHelper.updateWorldView()
    }


    /**
     * 获取 app 语言,默认为系统语言
     */
    fun getAppLanguage(): MaiAppLanguage {
        val languageJson = SpUtil.get(BaseApplication.getAppContext(), KEY_LANGUAGE, "") as String
        // When nothing is saved, an entry with key "default" is built on the fly, using the same
        // localized string for both names; it is not written back, so each call rebuilds it.
        val appLanguage = if (languageJson.isNullOrBlank()) {
            val systemDefault = BaseApplication.getAppContext().getString(R.string.app_master_logo_content_default)
            MaiAppLanguage("default", systemDefault, systemDefault, true)
        } else {
            // A saved value is parsed back into whatever shape saveAppLanguage wrote.
            JsonUtils.fromJson(languageJson, MaiAppLanguage::class.java)
        }
        return appLanguage
    }


    /**
     * Maps the saved key to a Locale, e.g. "de" gives a German locale and "default" gives
     * getSystemLocale().
     */
    fun getCurrentLocale(): Locale {
        val languageKey = getAppLanguage().languageKey
        if (languageKey == "default") {
            return getSystemLocale()
        } else {
            return Locale.forLanguageTag(languageKey)
        }
    }

    /**
     * Unlike switchLanguage, this takes the tag as an argument instead of reading preferences, and
     * mutates the passed context's own Resources in place, also changing the default Locale for
     * the whole process.
     */
    fun updatePageLocale(context: Context, languageTag: String) {
        val appLocale = if (languageTag == "default") {
            Locale.forLanguageTag(getSystemLocale().toLanguageTag())
        } else {
            Locale.forLanguageTag(languageTag)
        }

        AppLogger.debug( "===>updatePageLocale languageTag:$languageTag ${appLocale.language}")

        // 1️⃣ 设置默认 Locale
        Locale.setDefault(appLocale)

        // 2️⃣ 获取 Resources
        val resources = context.resources
        val displayMetrics = resources.displayMetrics
        val configuration = Configuration(resources.configuration)

        // 3️⃣ 设置新 Locale
        configuration.setLocale(appLocale)

        // 4️⃣ 更新资源配置
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, displayMetrics)
        RegionHelper.updateWorldView()
    }

    /**
     * 保存app语言
     */
    fun saveAppLanguage(appLanguage: MaiAppLanguage) {
        // apply() writes to disk asynchronously, but later reads through the same
        // SharedPreferences instance see the new value at once.
        val languageJson = JsonUtils.toJson(appLanguage)
        SpUtil.put(BaseApplication.getAppContext(), KEY_LANGUAGE, languageJson)
    }


    /**
     * 获取系统语言
     */
    fun getSystemLocale(): Locale {
        // android.os.SystemProperties is read through reflection; persist.sys.locale is tried
        // first, then persist.sys.language.
        return try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getMethod = systemPropertiesClass.getMethod("get", String::class.java)

            val localeString =
                (getMethod.invoke(null, "persist.sys.locale") as? String)
                    ?: (getMethod.invoke(null, "persist.sys.language") as? String) ?: ""

            // An empty property is turned into an exception so the catch block's fallback handles
            // it together with reflection failures.
            if (localeString.isNullOrBlank()) throw RuntimeException()

            return Locale.forLanguageTag(localeString)
        } catch (e: Exception) {
            // Fallback: the first locale of the system Resources configuration, or the JVM default
            // if that list is empty.
            val locales = Resources.getSystem().configuration.locales
            if (locales.size() > 0) locales.get(0) else Locale.getDefault()
        }
    }

    /**
     * Thin wrapper over one private preferences file; each call looks the file up again through
     * the context it is given.
     */
    private object SpUtil{
        private fun getPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        /**
         * 写入字符串值
         */
        fun put(context: Context, key: String, value: String) {
            val editor = getPrefs(context).edit()
            editor.putString(key, value)
            editor.apply()
        }

        /**
         * 读取字符串值，为空时返回默认值
         */
        fun get(context: Context, key: String, defaultValue: Any): Any {
            // defaultValue must be a String, because it is cast before being passed to getString.
            val prefs = getPrefs(context)
            return prefs.getString(key, defaultValue as String) ?: defaultValue
        }

        /**
         * 清空所有数据
         */
        fun clear() {
            // Drops every key in the file, including the saved language, after which
            // getAppLanguage falls back to "default".
            val context = BaseApplication.getAppContext()
            val prefs = getPrefs(context)
            prefs.edit().clear().apply()
        }

    }

    /**
     * Only English selects miles: either the key "en" (ignoring case) directly, or "default" when
     * the system language is English; any other key, such as "fr" or "zh", selects kilometres.
     */
    fun updateUnit() {
        val languageKey = getAppLanguage().languageKey
        AppLogger.debug("setUnit languageKey:$languageKey")
        if (languageKey.equals("en", ignoreCase = true)) {
            UnitManager.setCurrentUnit(UnitManager.UnitType.MILES)
        } else if (languageKey.equals("default", ignoreCase = true)) {
            // Locale.language holds only the language part, e.g. "en" for an en-GB system, so any
            // English system locale chooses miles.
            val systemLocal = getSystemLocale().language
            AppLogger.debug("setUnit default systemLocal:$systemLocal")
            if (systemLocal.equals("en", ignoreCase = true)) {
                UnitManager.setCurrentUnit(UnitManager.UnitType.MILES)
            } else {
                UnitManager.setCurrentUnit(UnitManager.UnitType.KILOMETER)
            }
        } else {
            UnitManager.setCurrentUnit(UnitManager.UnitType.KILOMETER)
        }
        // The chosen unit is read back from UnitManager and persisted in AppSettings.
        AppSettings.getInstance().setSettingUnit(UnitManager.getCurrentUnit())
    }

    fun clearPrefs() {
        SpUtil.clear()
    }



    /**
     * Returns a context configured for the saved language and leaves both the passed context and
     * the default Locale unchanged; switchLanguage stores the result in BaseApplication.
     */
    fun createNewContext(context: Context): Context {
        val locale = if (getAppLanguage().languageKey == "default") {
            Locale.forLanguageTag(getSystemLocale().toLanguageTag())
        } else {
            Locale.forLanguageTag(getAppLanguage().languageKey)
        }

        AppLogger.debug("===> createNewContext ${locale.language}")
        val config = Configuration(context.resources.configuration)

        // 3. 设置新语言
        config.setLocale(locale)

        return context.createConfigurationContext(config)
    }

    /**
     * The preference file name and key used by SpUtil; clearPrefs empties the whole file.
     */
    private const val PREFS_NAME = "language_prefs"
    private const val KEY_LANGUAGE = "language"


}
