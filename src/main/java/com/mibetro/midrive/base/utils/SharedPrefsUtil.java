/*
 * Stores and reads single SharedPreferences values, choosing the typed call from the runtime
 * simple class name of the value or the default. Integer, Boolean, String, Float and Long are
 * handled; any other type writes nothing and reads back as null. The Default variants use one
 * fixed file name, and writes use commit, so they finish synchronously.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {

    private static final String SHARED_NAME = "midriveapp_shared";

    public static void putDefault(Context context, String prefName, Object object) {
        putPref(context, SHARED_NAME, prefName, object);
    }

    public static void putPref(Context context, String name, String prefName, Object object) {
        // object must be non-null for getClass; an unsupported type still commits an empty edit.
        String type = object.getClass().getSimpleName();
        SharedPreferences sharedPref = context
                .getSharedPreferences(name, Context.MODE_PRIVATE);
        if (null == sharedPref) {
            return;
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        if ("Integer".equals(type)) {
            editor.putInt(prefName, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(prefName, (Boolean) object);
        } else if ("String".equals(type)) {
            editor.putString(prefName, (String) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(prefName, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(prefName, (Long) object);
        }
        // commit blocks until the write reaches disk; its boolean result is discarded.
        editor.commit();
    }


    /**
     * Here the second argument is the key, not a file name.
     */
    public static Object getDefault(Context context, String name, Object defaultObject) {
        return getPref(context, SHARED_NAME, name, defaultObject);
    }


    public static Object getPref(Context context, String prefName, String key,
                                 Object defaultObject) {
        // The default's type must match the stored type: after putDefault(ctx, "count", 5), a
        // default of 0 returns 5, but a default of 0L makes getLong throw ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sharedPref = context
                .getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (null == sharedPref) {
            return null;
        }
        if ("Integer".equals(type)) {
            return sharedPref.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sharedPref.getBoolean(key, (Boolean) defaultObject);
        } else if ("String".equals(type)) {
            return sharedPref.getString(key, (String) defaultObject);
        } else if ("Float".equals(type)) {
            return sharedPref.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sharedPref.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static void clearDefault(Context context) {
        clearPrefs(context, SHARED_NAME);
    }

    public static void clearPrefs(Context context, String prefName) {
        SharedPreferences sharedPref = context
                .getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (null == sharedPref) {
            return;
        }
        // clear removes every key in the named file, not only those written by this class.
        sharedPref.edit().clear().commit();
    }
}
