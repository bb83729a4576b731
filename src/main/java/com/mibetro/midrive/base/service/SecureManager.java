/*
 * Keeps small string values, including a per-install UUID, in SharedPreferences encrypted with an
 * AES-256 master key, and falls back to a plain preferences file when the encrypted store can't be
 * created. A single instance is built lazily. Its constructor also copies every readable value out
 * of the older EncryptedPrefs file into the current store and then empties that file. getAppUuid
 * caches the UUID in a volatile field and creates and saves a random one on first use, and
 * putString removes a key when given an empty value.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.mibetro.midrive.base.utils.AppLogger;

import java.util.Map;
import java.util.UUID;

public class SecureManager {
    private static final String TAG = "SecureManager";

    private static SecureManager instance;
    private Context appContext;

    private SharedPreferences prefs;
    private volatile String appUuid;

    private static String encryptedPrefsName = "mibetro_secure_data_V1";
    /**
     * The fallback file name is the encrypted name plus an underscore, so the two stores never
     * share a file.
     */
    private static String fallbackPrefsName = encryptedPrefsName + "_";

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static SecureManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SecureManager.class) {
                if (instance == null) {
                    instance = new SecureManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Clears both files without touching an existing instance, so a cached appUuid stays in memory
     * until the process ends.
     */
    public static void clearAll(Context context) {
        context.getSharedPreferences(encryptedPrefsName, Context.MODE_PRIVATE)
                .edit().clear().apply();
        context.getSharedPreferences(fallbackPrefsName, Context.MODE_PRIVATE)
                .edit().clear().apply();
    }

    private SecureManager(Context context) {
        this.appContext = context.getApplicationContext();
        try {
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            prefs = EncryptedSharedPreferences.create(encryptedPrefsName, masterKeyAlias, context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            AppLogger.errorTag(TAG, "Create EncryptedSharedPreferences fail! Use SharedPreferences.", e);
        }
        // prefs is null here only if creating the encrypted store threw.
        if (prefs == null) {
            prefs = context.getSharedPreferences(fallbackPrefsName, Context.MODE_PRIVATE);
        }
        // 读取旧加密存储值
        SharedPreferences oldPrefs = appContext.getSharedPreferences(EncryptedPrefs.prefsFileName, Context.MODE_PRIVATE);
        Map<String, ?> oldPrefsAll = oldPrefs.getAll();
        if (oldPrefsAll != null && oldPrefsAll.size() > 0) {
            for (Map.Entry<String, ?> entry : oldPrefsAll.entrySet()) {
                String key = entry.getKey();
                if (entry.getValue() == null) {
                    continue;
                }
                String oldValue = null;
                try {
                    // app_uuid is read through EncryptedPrefs.getAppUuid and every other key
                    // through getSecureString; a read that throws or returns null is skipped.
                    if ("app_uuid".equals(key)) {
                        oldValue = EncryptedPrefs.getInstance(appContext).getAppUuid();
                    } else {
                        oldValue = EncryptedPrefs.getInstance(appContext).getSecureString(key);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (oldValue != null) {
                    AppLogger.debugTag(TAG, "Save " + key + " old value");
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(key, oldValue);
                    editor.apply();
                }
            }
        }
        // Runs even when some values failed to migrate, so those values are dropped; on the next
        // start the old file is empty and the loop does nothing.
        oldPrefs.edit().clear().apply();
    }

    public String getAppUuid() {
        // Double-checked: the fast path returns the cached value without locking, so only the
        // first callers synchronize.
        if (!TextUtils.isEmpty(appUuid)) {
            return appUuid;
        }
        synchronized (this) {
            if (TextUtils.isEmpty(appUuid)) {
                try {
                    appUuid = prefs.getString("app_uuid", null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (TextUtils.isEmpty(appUuid)) {
                    appUuid = UUID.randomUUID().toString();
                    String key = "app_uuid";
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(key, appUuid);
                    editor.apply();
                }
            }
        }
        return appUuid;
    }

    /**
     * Blocks until every value stored so far is written to disk.
     */
    public void flush() {
        prefs.edit().commit();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Example: putString("k", "") or putString("k", null) deletes k, so getString("k") then
        // returns null.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }
}
