/*
 * Turns one key and value into a one-element entry array and returns whatever map
 * MapEntries.ofEntries builds from it.
 */
package com.mibetro.dashcam.model;

import java.util.AbstractMap;
import java.util.Map;

/**
 * 工具类 便于快捷创建只有一个条目的Map
 */
public final class SingleEntryMapD {
    public static Map singletonMap(Object key, Object value) {
        return MapEntries.ofEntries(new Map.Entry[]{new AbstractMap.SimpleEntry<>(key, value)});
    }
}
