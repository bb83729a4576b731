/*
 * Decides whether the app should treat the user as being in Vietnam and passes that choice to the
 * map. Three things count: a saved region whose country code is VN, a Vietnamese system language,
 * or a Vietnamese app language. They are checked in that order, and the first match wins.
 * updateWorldView passes "VN" or null to the setWorldView method of the map manager, and
 * getVietnamCountryCode returns the same value.
 */
package com.mibetro.midrive.app.utils;

import android.content.Context;

import com.mibetro.midrive.app.model.RegionModel;
import com.mibetro.midrive.app.model.RegionModelSP;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.SharedPrefsUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.JvmStatic;
import kotlin.text.StringsKt;

import com.mibetro.midrive.base.utils.AppLogger;

public final class RegionHelper {
    @NotNull
    private static final String COUNTRY_CODE_VN = "VN";
    @NotNull
    private static final String LANGUAGE_CODE_VI = "vi";

    @NotNull
    public static final RegionHelper INSTANCE = new RegionHelper();

    private RegionHelper() {
    }

    /**
     * Compares case-insensitively, and a key of "default" is cleared first so it never matches.
     */
    private boolean isVietnameseLanguageKey() {
        String languageKey = LanguageManager.INSTANCE.getAppLanguage().getLanguageKey();
        if (StringsKt.equals(languageKey, "default", true)) {
            languageKey = null;
        }
        return languageKey != null && StringsKt.equals(languageKey, LANGUAGE_CODE_VI, true);
    }

    /**
     * The saved region is checked first, and the language checks run only when it does not match.
     */
    private boolean isVietnamRegion() {
        return hasSavedVietnamRegion() || isVietnameseSystemLanguage() || isVietnameseLanguageKey();
    }

    private boolean isVietnameseSystemLanguage() {
        String language = LanguageManager.INSTANCE.getSystemLocale().getLanguage();
        return StringsKt.equals(language, LANGUAGE_CODE_VI, true);
    }

    /**
     * Reads the JSON stored under "saved.app.region". Any of these gives false: a missing context,
     * a non-string or blank value, a parse exception, a null region model, or a country code other
     * than VN (case-insensitive).
     */
    private boolean hasSavedVietnamRegion() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return false;
        }
        Object saved = SharedPrefsUtil.getDefault(context, "saved.app.region", "");
        String regionStr = saved instanceof String ? (String) saved : null;
        if (regionStr == null || StringsKt.isBlank(regionStr)) {
            return false;
        }
        try {
            RegionModelSP sp = JsonUtils.fromJson(regionStr, RegionModelSP.class);
            RegionModel region = sp != null ? sp.getRegionModel() : null;
            if (region == null) {
                return false;
            }
            String code = region.getCountry_code();
            if (code != null && StringsKt.equals(code, COUNTRY_CODE_VN, true)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @JvmStatic
    public static final void updateWorldView() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        String code = null;
        RegionHelper helper = INSTANCE;
        // The code stays null outside the Vietnam region, so setWorldView gets null rather than
        // another country code.
        if (helper.isVietnamRegion()) {
            code = COUNTRY_CODE_VN;
        }

        AppLogger.debug("sync ===> code:" + code + " mapmanager:" + (BaseApplication.fromContext(context).getMapManager() == null));
        IMapManager mapManager = BaseApplication.fromContext(context).getMapManager();
        // When the map manager is not yet available the call is skipped, so the world view only
        // changes if updateWorldView runs again after the map manager exists.
        if (mapManager != null) {
            mapManager.setWorldView(code);
        }
    }

    @JvmStatic
    @Nullable
    public static final String getVietnamCountryCode() {
        if (INSTANCE.isVietnamRegion()) {
            return COUNTRY_CODE_VN;
        }
        return null;
    }
}
