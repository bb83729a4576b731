/*
 * Wraps Android SharedPreferences in one shared object with typed read and write helpers. The
 * public methods (getBoolean2, setInt and the rest) always address the "app_pref" file. The
 * package-private variants take a file name, which lets AppSettings keep its own file. Every call
 * resolves the file again through getPreferences, so nothing is cached here beyond the singleton
 * itself. Reads return a fixed default when a key is absent, and writes go through an editor
 * committed with apply.
 */
package com.mibetro.midrive.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mibetro.midrive.base.BaseApplication;

public class AppPreferences {

    /**
     * Default file name, and also the fallback getPreferences uses when it is given a null or
     * empty name.
     */
    private final String prefName = "app_pref";

    /**
     * Holder idiom: INSTANCE is built when this nested class is first initialized, which happens
     * on the first getInstance call, and the JVM runs that initialization once.
     */
    private static class InstanceHolder {
        private static final AppPreferences INSTANCE = new AppPreferences();

        static AppPreferences get() {
            return INSTANCE;
        }
    }

    public static AppPreferences getInstance() {
        return InstanceHolder.get();
    }

    private AppPreferences() {
    }

    /**
     * Listens on the file that getPreferences resolves for name. unregisterListener must get the
     * same name, or one that resolves to the same file, to remove the listener.
     */
    public void registerListener(String name, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(name).registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * prefs for app start up
     */
    static final String START_PREF_NAME = "app_pref_start";

    /**
     * Reads false when the key is absent.
     */
    public boolean getBoolean2(String key) {
        return getBooleanFromPref(prefName, key);
    }

    boolean getBooleanFromPref(String name, String key) {
        return getBooleanOrDefault(name, key, false);
    }

    boolean getBooleanOrDefault(String name, String key, boolean defaultVal) {
        SharedPreferences preferences = getPreferences(name);
        return preferences.getBoolean(key, defaultVal);
    }

    /**
     * Missing keys read as -1f, so a stored -1f cannot be told apart from an absent key. getInt2
     * and getLong2 use the same -1 convention.
     */
    public float getFloat2(String key) {
        return getFloatOrDefault(prefName, key, -1f);
    }

    float getFloatOrDefault(String name, String key, float defaultVal) {
        SharedPreferences preferences = getPreferences(name);
        return preferences.getFloat(key, defaultVal);
    }

    public int getInt2(String key) {
        return getIntOrDefault(prefName, key, -1);
    }

    int getIntOrDefault(String name, String key, int defaultVal) {
        SharedPreferences preferences = getPreferences(name);
        return preferences.getInt(key, defaultVal);
    }

    public long getLong2(String key) {
        return getLongOrDefault(prefName, key, -1L);
    }

    long getLongOrDefault(String name, String key, long defaultVal) {
        SharedPreferences preferences = getPreferences(name);
        return preferences.getLong(key, defaultVal);
    }

    /**
     * A null or empty name maps to the default file, so getPreferences("") and
     * getPreferences("app_pref") open the same file. Any other name opens its own private file.
     */
    SharedPreferences getPreferences(String name) {
        if (TextUtils.isEmpty(name)) {
            return BaseApplication.getAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return BaseApplication.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Absent keys read as the empty string rather than null.
     */
    public String getString3(String key) {
        return getStringOrDefault(prefName, key, "");
    }

    String getStringFromPref(String name, String key) {
        return getStringOrDefault(name, key, "");
    }

    String getStringOrDefault(String name, String key, String defaultVal) {
        SharedPreferences preferences = getPreferences(name);
        return preferences.getString(key, defaultVal);
    }


    /**
     * apply updates the in-memory values at once and writes to disk in the background. A read
     * right after the call sees the new value, and no result of the disk write is returned.
     */
    void putBooleanInFile(String name, String key, boolean val) {
        SharedPreferences sharedPreferences = getPreferences(name);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public void setBoolean(String key, boolean val) {
        putBooleanInFile(prefName, key, val);
    }

    public void setFloat(String key, float val) {
        putFloatInFile(prefName, key, val);
    }

    void putFloatInFile(String name, String key, float val) {
        SharedPreferences sharedPreferences = getPreferences(name);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, val);
        editor.apply();
    }


    public void setInt(String key, int val) {
        putIntInFile(prefName, key, val);
    }

    void putIntInFile(String name, String key, int val) {
        SharedPreferences sharedPreferences = getPreferences(name);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public void setLong(String key, long val) {
        putLongInFile(prefName, key, val);
    }

    void putLongInFile(String name, String key, long val) {
        SharedPreferences sharedPreferences = getPreferences(name);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, val);
        editor.apply();
    }


    public void setString(String key, String val) {
        putStringInFile(prefName, key, val);
    }

    void putStringInFile(String name, String key, String val) {
        SharedPreferences sharedPreferences = getPreferences(name);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public void unregisterListener(String name, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences(name).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
