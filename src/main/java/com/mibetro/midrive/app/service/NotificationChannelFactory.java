/*
 * Passes the id, display name and importance straight to the platform NotificationChannel
 * constructor.
 */
package com.mibetro.midrive.app.service;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {

    public static NotificationChannel createChannel(String id, CharSequence appName, int notifyLow) {
        NotificationChannel channel = new android.app.NotificationChannel(id, appName, notifyLow);

        return channel;
    }
}
