/*
 * Writes app logs through one of two backends. By default it uses a log4j file logger, with an
 * optional copy of each message in Android logcat. Once initXLog has run, every call goes to XLog
 * instead. In the log4j path nothing is written until initFileLogging has created the logger, and
 * messages sent before that are dropped. The five level flags decide only whether the logcat copy
 * is made. The log4j file logger always receives the message, and the XLog path never reads the
 * flags.
 */
package com.mibetro.midrive.base.utils;

import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.LogLevel;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;

import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AppLogger {
    /**
     * Stays null until initFileLogging runs. Every log4j-path method checks it, so calls made
     * before initialization are dropped silently.
     */
    public static Logger logger = null;
    /**
     * Starts at 5, the all-on state that setLevel(true) produces. Assigning it directly does not
     * update the five flags below; only setLevel keeps them in step.
     */
    public static int level = 5;
    //内容输出
    public static String TAG = "MDApp";

    // whether logging goes through XLog instead of log4j
    private static Boolean enabled = false;
    /**
     * Each flag gates only the android.util.Log call in the log4j path. The file logger and the
     * XLog path ignore these flags.
     */
    public static boolean verboseEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean errorEnabled = true;
    /**
     * Returns early once a logger exists. Later calls cannot switch directories, so the
     * useNewLogDir value from the first call wins.
     */
    public static void initFileLogging(boolean useNewLogDir){
        if(logger != null){
             return;
        }
        final LogConfigurator logConfigurator = new LogConfigurator();
        Date dNow = new Date( );
        File dir = new File(FileUtil.getLogDirPathByLocation(useNewLogDir));
        // The log file is midrive.log inside the directory that FileUtil chooses for the
        // useNewLogDir value.
        logConfigurator.setFileName(new File(dir, "midrive.log").getAbsolutePath());
        logConfigurator.setRootLevel(Level.DEBUG);
        logConfigurator.setLevel("org.apache", Level.DEBUG);
        // Each file line holds the timestamp, the level padded to 5 characters, the last two parts
        // of the logger name, the source line number and the message.
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        logConfigurator.setLogCatPattern("%m%n");
        // The active file rolls over at 1,048,576 bytes, and at most 3 rolled files are kept.
        logConfigurator.setMaxFileSize(1024 * 1024);
        logConfigurator.setMaxBackupSize(3);
        logConfigurator.setImmediateFlush(true);
        // The logcat appender is off because each method below writes to logcat itself through
        // android.util.Log. With it on, every message would reach logcat twice.
        logConfigurator.setUseLogCatAppender(false);
        logConfigurator.setUseFileAppender(true);
        logConfigurator.setResetConfiguration(true);
        logConfigurator.setInternalDebugging(false);
        logConfigurator.configure();

        // Assigned only after configure() has finished, so no method writes to log4j before the
        // appenders are set up.
        logger = Logger.getLogger(AppLogger.class);
    }

    /**
     * The routing flag is set before XLog.init and is never cleared, so every later call uses
     * XLog. Any log4j logger created earlier is left as it is.
     */
    public static void initXLog(String userId, boolean useNewLogDir){
        enabled = true;
        // The configuration level Integer.MIN_VALUE lets every message reach the printers, which
        // do their own filtering. The logcat filter gets Integer.MIN_VALUE when useNewLogDir is
        // true and 4 otherwise.
        XLog.init(new LogConfiguration.Builder().logLevel(Integer.MIN_VALUE).tag(TAG).build(),
                new LogcatLevelFilter(useNewLogDir ? Integer.MIN_VALUE : 4),
                new FilePrinter.Builder(FileUtil.getLogDirPathByLocation(useNewLogDir))
                        .fileNameGenerator(new ChangelessFileNameGenerator(String.format("%s.log", TAG)))
                        .backupStrategy(new FileSizeBackupStrategy(1024 * 1024 * 8))
                        .logFlattener((logLevel, tag, msg) -> formatLogLine(userId, logLevel, tag, msg))
                        .build()
        );
    }

    /**
     * In the log4j path a null message becomes "" for android.util.Log, while log4j receives the
     * null itself.
     */
    public static void debug(String msg) {
        if(enabled) {
            XLog.d(msg);
        }else {
            if (logger != null){
                if(debugEnabled){
                    android.util.Log.d(TAG, msg == null ? "" : msg);
                }
                logger.debug(msg);
            }
        }
    }
    /**
     * For example, debugTag("Net", "ok") logs "Net|ok" under XLog's global tag. In the log4j path
     * it logs tag "Net" to logcat and "Net--ok" to the file. A null msg there gives "Net--null" in
     * the file.
     */
    public static void debugTag(String tag, String msg) {
        if(enabled) {
            XLog.d(String.format("%s|%s" , tag, msg));
        }else {
            if (logger != null){
                if(debugEnabled){
                    android.util.Log.d(tag, msg == null ? "" : msg);
                }
                logger.debug(tag+ "--"+msg);
            }
        }
    }

    public static void debugTag(String tag, String msg, Throwable e) {
        if(enabled) {
            XLog.d(String.format("%s|%s" , tag, msg), e);
        }else {
            if (logger != null){
                if(debugEnabled){
                    android.util.Log.d(tag, msg == null ? "" : msg, e);
                }
                logger.debug(tag+ "--"+msg, e);
            }
        }
    }

    public static void debug(String msg, Throwable e) {
        if(enabled) {
            XLog.d(msg, e);
        }else {
            if (logger != null){
                if(debugEnabled){
                    android.util.Log.d(TAG, msg == null ? "" : msg, e);
                }
                logger.debug(msg, e);
            }
        }
    }

    /**
     * Error messages follow the same routing as debug. The logcat copy is gated by errorEnabled,
     * and the file logger always receives the message.
     */
    public static void error(String msg) {
        if(enabled) {
             XLog.e(msg);
        }else {
            if (logger != null) {
                if (errorEnabled) {
                    android.util.Log.e(TAG, msg == null ? "" : msg);
                }
                logger.error(msg);
            }
        }
    }

    public static void errorTag(String tag, String msg) {
        if(enabled) {
            XLog.e(String.format("%s|%s" , tag, msg));
        }else {
            if (logger != null) {
                if (errorEnabled) {
                    android.util.Log.e(tag, msg == null ? "" : msg);
                }
                logger.error(tag + "--" + msg);
            }
        }
    }

    public static void errorTag(String tag, String msg, Throwable e) {
        if(enabled) {
            XLog.e(String.format("%s|%s" , tag, msg), e);
        }else {
            if (logger != null) {
                if (errorEnabled) {
                    android.util.Log.e(tag, msg == null ? "" : msg, e);
                }
                logger.error(tag + "--" + msg, e);
            }
        }
    }

    public static void error(String msg, Throwable e) {
        if(enabled) {
            XLog.e(msg, e);
        }else {
            if (logger != null) {
                if (errorEnabled) {
                    android.util.Log.e(TAG, msg == null ? "" : msg, e);
                }
                logger.error(msg, e);
            }
        }
    }

    /**
     * The file logger records these messages at INFO level, whatever the logcat flag says.
     */
    public static void info(String msg) {
        if(enabled) {
            XLog.i(msg);
        }else {
            if (logger != null) {
                if (verboseEnabled) {
                    android.util.Log.v(TAG, msg == null ? "" : msg);
                }
                logger.info(msg);
            }
        }
    }

    public static void infoTag(String tag, String msg) {
        if(enabled) {
            XLog.i(String.format("%s|%s" , tag, msg));
        }else {
            if (logger != null) {
                if (verboseEnabled) {
                    android.util.Log.v(tag, msg == null ? "" : msg);
                }
                logger.info(tag + "--" +  msg);
            }
        }
    }

    public static void infoTag(String tag, String msg, Throwable e) {
        if(enabled) {
            XLog.i(String.format("%s|%s" , tag, msg), e);
        }else {
            if (logger != null) {
                if (verboseEnabled) {
                    android.util.Log.v(tag, msg == null ? "" : msg, e);
                }
                logger.info(tag + "--" + msg, e);
            }
        }
    }

    public static void info(String msg, Throwable e) {
        if(enabled) {
            XLog.i(msg, e);
        }else {
            if (logger != null) {
                if (verboseEnabled) {
                    android.util.Log.v(TAG, msg == null ? "" : msg, e);
                }
                logger.info(msg, e);
            }
        }
    }

    /**
     * Joins five fields with '|': timestamp, userId, XLog's short level name, tag and message. A
     * new SimpleDateFormat is made on every call because that class is not thread-safe and logging
     * can come from several threads. The "SS" field prints milliseconds with at least two digits.
     */
    private static CharSequence formatLogLine(String userId, int logLevel, String tag, String msg){
        return String.format("%s|%s|%s|%s|%s"
                , new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SS", Locale.ENGLISH).format(new Date())
                , userId
                , LogLevel.getShortLevelName(logLevel)
                , tag
                , msg);
    }


    /**
     * writes to the file logger only, not to logcat
     * @param msg
     */
    public static void errorToCategory(String msg,Throwable e) {
        // In XLog mode this goes to the same printers as error(), so the logcat filter, not this
        // method, decides whether logcat receives it.
        if(enabled) {
            XLog.e(msg, e);
        }else {
            if (logger != null) {
                logger.error(msg, e);
            }
        }
    }

    /**
     * true sets level 5, which makes all five thresholds (4, 3, 2, 1, 0) pass, so every flag
     * becomes true. false sets level 0, which fails every threshold, so every flag becomes false.
     * No call gives a mixed state.
     */
    public static void setLevel(boolean enabled) {
        level = enabled ? 5 : 0;
        verboseEnabled = level > 4;
        debugEnabled = level > 3;
        infoEnabled = level > 2;
        warnEnabled = level > 1;
        errorEnabled = level > 0;
    }

    /**
     * The file logger records verbose messages at DEBUG level. The root level is DEBUG, so they
     * still reach the file.
     */
    public static void verbose(String msg) {
        if(enabled) {
            XLog.v(msg);
        }else {
            if (logger != null) {
                if (verboseEnabled) {
                    android.util.Log.v(TAG, msg == null ? "" : msg);
                }
                logger.debug(msg);
            }
        }
    }

    public static void verboseTag(String tag, String msg) {
        if(enabled) {
            XLog.v(String.format("%s|%s" , tag, msg));
        }else {
            if (logger != null) {
                if (verboseEnabled) {
                    android.util.Log.v(tag, msg == null ? "" : msg);
                }
                logger.debug(tag + "--" + msg);
            }
        }
    }

    public static void verboseTag(String tag, String msg, Throwable e) {
        if(enabled) {
            XLog.v(String.format("%s|%s" , tag, msg), e);
        }else {
            if (logger != null) {
                if (verboseEnabled) {
                    android.util.Log.v(tag, msg == null ? "" : msg, e);
                }
                logger.debug(tag + "--" + msg, e);
            }
        }
    }

    public static void verbose(String msg, Throwable e) {
        if(enabled) {
            XLog.v(msg, e);
        }else {
            if (logger != null) {
                if (verboseEnabled) {
                    android.util.Log.v(TAG, msg == null ? "" : msg, e);
                }
                logger.debug(msg, e);
            }
        }
    }

    /**
     * The file logger records these messages at WARN level. The logcat copy depends on
     * warnEnabled.
     */
    public static void warn(String msg) {
        if(enabled) {
             XLog.w(msg);
        }else {
            if (logger != null) {
                if (warnEnabled) {
                    android.util.Log.e(TAG, msg == null ? "" : msg);
                }
                logger.warn(msg);
            }
        }
    }

    public static void warnTag(String tag, String msg) {
        if(enabled) {
            XLog.w(String.format("%s|%s" , tag, msg));
        }else {
            if (logger != null) {
                if (warnEnabled) {
                    android.util.Log.e(tag, msg == null ? "" : msg);
                }
                logger.warn(tag + "--" + msg);
            }
        }
    }

    public static void warnTag(String tag, String msg, Throwable e) {
        if(enabled) {
            XLog.w(String.format("%s|%s" , tag, msg), e);
        }else {
            if (logger != null) {
                if (warnEnabled) {
                    android.util.Log.e(tag, msg == null ? "" : msg, e);
                }
                logger.warn(tag + "--" + msg, e);
            }
        }
    }

    public static void warn(String msg, Throwable e) {
        if(enabled) {
            XLog.w(msg, e);
        }else {
            if (logger != null) {
                if (warnEnabled) {
                    android.util.Log.e(TAG, msg == null ? "" : msg, e);
                }
                logger.warn(msg, e);
            }
        }
    }
}
