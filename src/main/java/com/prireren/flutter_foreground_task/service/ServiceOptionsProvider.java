package com.prireren.flutter_foreground_task.service;

import androidx.annotation.NonNull;

/**
 * Provides access to service configuration and notification config.
 *
 */
public interface ServiceOptionsProvider {

    /**
     * Gets the current service configuration.
     *
     * @return The service configuration
     */
    @NonNull
    ServiceConfig getServiceConfig();

    /**
     * Gets the current notification configuration.
     *
     * @return The notification configuration
     */
    @NonNull
    NotificationConfig getNotificationConfig();
}
