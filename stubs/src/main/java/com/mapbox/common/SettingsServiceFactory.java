package com.mapbox.common;

import java.util.EnumMap;
import java.util.Map;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): one SettingsService per storage type. */
public final class SettingsServiceFactory {
    private static final Map<SettingsServiceStorageType, SettingsService> SERVICES = new EnumMap<>(SettingsServiceStorageType.class);

    private SettingsServiceFactory() {
    }

    public static synchronized SettingsService getInstance(SettingsServiceStorageType type) {
        SettingsService service = SERVICES.get(type);
        if (service == null) {
            service = new SettingsService();
            SERVICES.put(type, service);
        }
        return service;
    }
}
