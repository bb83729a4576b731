/*
 * Keeps small string values in one private SharedPreferences file, each encrypted with the
 * KeyStoreUtils key pair stored under a fixed alias. A single shared instance is built on first
 * request. Its constructor creates that key pair if the key store lacks it, so later encrypt and
 * decrypt calls can rely on the alias existing. getAppUuid and getSecureString decrypt what is
 * stored, and getAppUuid and putSecureString encrypt before writing. The static clearPrefs empties
 * the whole file and leaves the key pair alone.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibetro.midrive.base.utils.KeyStoreUtils;
import com.xiaomi.common.util.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Deprecated store that keeps strings in the "mibetro_secure_data" preferences, each value
 * encrypted with the key pair under cryptoKeyAlias and saved as a string through ByteUtil.
 */
@Deprecated
public class EncryptedPrefs {
    public static final String cryptoKeyAlias = "mibetro";
    public static String prefsFileName = "mibetro_secure_data";
    private static EncryptedPrefs instance;

    private String randomChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private volatile String cachedAppUuid;
    private volatile String cachedValue;
    private Context appContext;

    private KeyStoreUtils cryptoHelper;

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton holds no
     * reference to an activity.
     */
    private EncryptedPrefs(Context context) {
        this.appContext = context.getApplicationContext();
        this.cryptoHelper = KeyStoreUtils.getInstance(context);
        if (!this.cryptoHelper.hasAlias(cryptoKeyAlias)) {
            this.cryptoHelper.createKeyPair(cryptoKeyAlias);
        }
    }

    public static void clearPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(EncryptedPrefs.prefsFileName, Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    /**
     * Double-checked creation: only the first caller's context is used, and later arguments are
     * ignored once the instance exists.
     */
    public static EncryptedPrefs getInstance(Context context) {
        if (null == instance) {
            synchronized (EncryptedPrefs.class) {
                if (null == instance) {
                    instance = new EncryptedPrefs(context);
                }
            }
        }
        return instance;
    }

    @Deprecated
    public String getAppUuid() {
        // Fast path without locking; cachedAppUuid is volatile, so a value set inside the
        // synchronized block is visible here.
        if (!TextUtils.isEmpty(cachedAppUuid)) {
            return cachedAppUuid;
        }
        synchronized (this) {
            if (TextUtils.isEmpty(cachedAppUuid)) {
                SharedPreferences prefs = appContext.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
                try {
                    // If decryption throws or yields an empty string, the cache stays empty and a
                    // new UUID is generated below, overwriting the stored entry.
                    cachedAppUuid = new String(cryptoHelper.decrypt(ByteUtil.stringToBytes(prefs.getString("app_uuid", null)), cryptoKeyAlias));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (!TextUtils.isEmpty(cachedAppUuid))
                    return cachedAppUuid;

                cachedAppUuid = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("app_uuid", ByteUtil.byteToString(cryptoHelper.encrypt(cachedAppUuid.getBytes(StandardCharsets.UTF_8), cryptoKeyAlias)));
                editor.apply();
                return cachedAppUuid;
            } else {
                return cachedAppUuid;
            }
        }
    }

    @Deprecated
    public String getSecureString(String key) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        // A missing key reads as the empty string, so absent and empty entries both return null
        // without attempting decryption.
        String ret = prefs.getString(key, "");
        if (TextUtils.isEmpty(ret)) {
            return null;
        }
        try {
            // Decryption failures print a stack trace and also end in null, so callers cannot tell
            // a corrupt entry from a missing one.
            return new String(cryptoHelper.decrypt(ByteUtil.stringToBytes(ret), cryptoKeyAlias));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Deprecated
    public void putSecureString(String key, String val) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // An empty or null value deletes the key instead of storing ciphertext, which keeps the
        // empty-means-absent rule getSecureString relies on.
        if (TextUtils.isEmpty(val)) {
            editor.remove(key);
        } else {
            byte[] encryptedKey = cryptoHelper.encrypt(val.getBytes(StandardCharsets.UTF_8), cryptoKeyAlias);
            editor.putString(key, ByteUtil.byteToString(encryptedKey));
        }
        // apply writes to disk asynchronously, but the in-memory preferences already hold the
        // change, so an immediate getSecureString sees it.
        editor.apply();
    }

}
