package com.mapbox.common;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): where SettingsService keeps its values. */
public enum SettingsServiceStorageType {
    PERSISTENT, NON_PERSISTENT
}
