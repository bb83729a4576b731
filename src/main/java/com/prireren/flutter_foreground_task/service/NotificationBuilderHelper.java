package com.prireren.flutter_foreground_task.service;

import android.app.Notification;
import android.content.Context;

/**
 * Helper for creating notification builders bound to a notification channel.
 */
public final class NotificationBuilderHelper {

    /**
     * Creates a notification builder for the given channel.
     *
     * @param context The application context
     * @param channelId The notification channel ID
     * @return A Notification.Builder instance bound to the channel
     */
    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        // The channel-ID constructor exists only from API level 26.
        return new Notification.Builder(context, channelId);
    }
}
