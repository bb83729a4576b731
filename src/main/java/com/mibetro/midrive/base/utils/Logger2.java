/*
 * Writes messages to logcat through android.util.Log, each method checked against a public static
 * flag: debug, error, verbose and error2 print only while debugEnabled, errorEnabled,
 * verboseEnabled or warnEnabled is true. The forms without a tag use TAG. setLoggingLevel switches
 * all the flags on or off together through level. A null message is written as an empty string.
 * The Tag forms, logError and logThrowable hand the call straight to AppLogger and ignore the
 * flags.
 */
package com.mibetro.midrive.base.utils;

import android.util.Log;

/**
 * 日志记录类
 */
public class Logger2 {
    /**
     * Tag for every overload that takes no tag of its own, d included.
     */
    public static String TAG = "MDApp";

    /**
     * Only setLoggingLevel recomputes the flags from this value; assigning level directly leaves
     * the flags as they were.
     */
    public static int level = 5;

    public static void debug(String _tag, String _desc) {
        if (debugEnabled) {
            Log.d(_tag, _desc == null ? "" : _desc);
        }
    }

    public static void debug(String _tag, String _desc, Throwable _t) {
        if (debugEnabled) {
            Log.d(_tag, _desc == null ? "" : _desc, _t);
        }
    }

    public static void debug(String _desc) {
        if (debugEnabled) {
            Log.d(TAG, _desc == null ? "" : _desc);
        }
    }

    public static void debug(String _desc, Throwable _t) {
        if (debugEnabled) {
            Log.d(TAG, _desc == null ? "" : _desc, _t);
        }
    }

    public static void error(String _tag, String _desc) {
        if (errorEnabled) {
            Log.e(_tag, _desc == null ? "" : _desc);
        }
    }

    public static void error(String _tag, String _desc, Throwable _t) {
        if (errorEnabled) {
            Log.e(_tag, _desc == null ? "" : _desc, _t);
        }
    }

    public static void error(String _desc) {
        if (errorEnabled) {
            Log.e(TAG, _desc == null ? "" : _desc);
        }
    }

    public static void error(String _desc, Throwable _t) {
        if (errorEnabled) {
            Log.e(TAG, _desc == null ? "" : _desc, _t);
        }
    }

    /**
     * 设置是否执行日志输出。
     * 
     *            true，输出，false，不输出
     */
    public static void setLoggingLevel(boolean _level) {
		// true gives level 5 and false gives 0. Each flag then tests its own threshold: with 5,
		// all five comparisons hold (5 > 4 down to 5 > 0), and with 0, none does.
		Logger2.level = _level ? 5 : 0;
		verboseEnabled = (Logger2.level > 4);
		debugEnabled = (Logger2.level > 3);
		infoEnabled = (Logger2.level > 2);
		warnEnabled = (Logger2.level > 1);
		errorEnabled = (Logger2.level > 0);
    }

    public static void verbose(String _tag, String _desc) {
        if (verboseEnabled) {
            Log.v(_tag, _desc == null ? "" : _desc);
        }
    }

    public static void verbose(String _tag, String _desc, Throwable _t) {
        if (verboseEnabled) {
            Log.v(_tag, _desc == null ? "" : _desc, _t);
        }
    }

    public static void verbose(String _desc) {
        if (verboseEnabled) {
            Log.v(TAG, _desc == null ? "" : _desc);
        }
    }

    public static void verbose(String _desc, Throwable _t) {
        if (verboseEnabled) {
            Log.v(TAG, _desc == null ? "" : _desc, _t);
        }
    }

    /**
     * Every flag starts true, so everything is written until setLoggingLevel(false) is called.
     */
    public static boolean debugEnabled = true;

    public static boolean errorEnabled = true;

    public static boolean infoEnabled = true;

    public static boolean verboseEnabled = true;

    public static boolean warnEnabled = true;

    /**
     * The error2 forms write at error priority but are checked against warnEnabled, not
     * errorEnabled.
     */
    public static void error2(String _tag, String _desc) {
        if (warnEnabled) {
            Log.e(_tag, _desc == null ? "" : _desc);
        }
    }

    public static void error2(String _tag, String _desc, Throwable _t) {
        if (warnEnabled) {
            Log.e(_tag, _desc == null ? "" : _desc, _t);
        }
    }

    public static void error2(String _desc) {
        if (warnEnabled) {
            Log.e(TAG, _desc == null ? "" : _desc);
        }
    }

    public static void error2(String _desc, Throwable _t) {
        if (warnEnabled) {
            Log.e(TAG, _desc == null ? "" : _desc, _t);
        }
    }

    // Tagged forms, as AppLogger has them: they also reach the log file.

    public static void debugTag(String tag, String msg) {
        AppLogger.debugTag(tag, msg);
    }

    public static void debugTag(String tag, String msg, Throwable e) {
        AppLogger.debugTag(tag, msg, e);
    }

    public static void infoTag(String tag, String msg) {
        AppLogger.infoTag(tag, msg);
    }

    public static void warnTag(String tag, String msg) {
        AppLogger.warnTag(tag, msg);
    }

    public static void errorTag(String tag, String msg) {
        AppLogger.errorTag(tag, msg);
    }

    public static void errorTag(String tag, String msg, Throwable e) {
        AppLogger.errorTag(tag, msg, e);
    }

    public static void logError(String tag, String msg, Throwable e) {
        AppLogger.errorTag(tag, msg, e);
    }

    public static void logThrowable(String tag, Throwable e) {
        // String.valueOf turns a null e into the text "null" rather than throwing.
        AppLogger.errorTag(tag, String.valueOf(e), e);
    }

    public static void d(String msg) {
        // Goes through debug(String), so it uses TAG and obeys debugEnabled, unlike the AppLogger
        // forms above.
        debug(msg);
    }
}
