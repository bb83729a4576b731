package com.prireren.flutter_foreground_task.service;

import android.app.ForegroundServiceStartNotAllowedException;

/**
 * Reads the message of a refused foreground service start.
 *
 */
public final class ForegroundServiceExceptions {
    /**
     * The exception type exists only from API level 31, and the message may be null.
     */
    public static String getExceptionMessage(ForegroundServiceStartNotAllowedException error) {
        return error.getMessage();
    }
}
