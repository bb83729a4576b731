/*
 * Holds one process-wide MapSetting, stored as JSON in the default shared preferences under
 * KEY_MAP_SETTING and cached in memory once read. getMapSetting loads it on first use and builds a
 * default when nothing usable is stored. saveMapSetting parses the JSON first, and only a non-null
 * result replaces the cache and is written back as the same string. Both synchronized methods lock
 * the single instance, so a load and a save cannot interleave.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.MapSetting;

/**
 * Keeps the user's trip-map settings (MapSetting) as JSON in the default shared preferences.
 * getMapSetting() never returns null: without a stored setting it gives the defaults (standard map,
 * no traffic, 15 s playback).
 */
public class MapSettingStore {

    private static final String KEY_MAP_SETTING = "map_setting";
    private static final int DEFAULT_MAP_TYPE = 1;
    private static final int DEFAULT_ZOOM_LEVEL = 15;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MapSettingStore instance;

    private MapSetting mapSetting;

    public static MapSettingStore getInstance() {
        if (instance == null) {
            synchronized (MapSettingStore.class) {
                if (instance == null) {
                    instance = new MapSettingStore();
                }
            }
        }
        return instance;
    }

    public synchronized MapSetting getMapSetting() {
        // The first result is cached, including a built default. A missing app context at that
        // moment yields the default, which then stays for the rest of the process.
        if (mapSetting == null) {
            Context context = BaseApplication.getAppContext();
            String json = context == null ? null : (String) SharedPrefsUtil.getDefault(context, KEY_MAP_SETTING, "");
            MapSetting stored = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    // A parse exception is swallowed, so a bad stored value gives the defaults
                    // instead of an error.
                    stored = JsonUtils.fromJson(json, MapSetting.class);
                } catch (RuntimeException ignored) {
                }
            }
            if (stored == null) {
                stored = new MapSetting();
                stored.setMapType(DEFAULT_MAP_TYPE);
                stored.setTrafficEnabled(false);
                stored.setZoomLevel(DEFAULT_ZOOM_LEVEL);
            }
            mapSetting = stored;
        }
        return mapSetting;
    }

    public synchronized void saveMapSetting(String json) {
        MapSetting setting = TextUtils.isEmpty(json) ? null : JsonUtils.fromJson(json, MapSetting.class);
        // Empty input or a null parse result leaves both the cache and the stored value unchanged.
        if (setting == null) {
            return;
        }
        // The cache is updated even when no context is available to persist the value.
        mapSetting = setting;
        Context context = BaseApplication.getAppContext();
        if (context != null) {
            SharedPrefsUtil.putDefault(context, KEY_MAP_SETTING, json);
        }
    }

    public void saveMapSetting(MapSetting setting) {
        saveMapSetting(JsonUtils.toJson(setting));
    }
}
