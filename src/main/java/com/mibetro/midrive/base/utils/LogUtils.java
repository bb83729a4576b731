package com.mibetro.midrive.base.utils;

/**
 * Short tagged logging; the lines go where AppLogger sends them (log file and logcat).
 */
public class LogUtils {

    public static void log(String tag, String msg) {
        AppLogger.debugTag(tag, msg);
    }

    public static void debug(String tag, String msg) {
        AppLogger.debugTag(tag, msg);
    }

    public static void debugTag(String tag, String msg) {
        AppLogger.debugTag(tag, msg);
    }

    public static void warn(String tag, String msg) {
        AppLogger.warnTag(tag, msg);
    }

    public static void error(String tag, String msg) {
        AppLogger.errorTag(tag, msg);
    }
}
