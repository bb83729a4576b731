/*
 * Loads native libraries by name and builds SDK log settings, optionally switching to trace
 * libraries whose names end in 'T'. enableTraceLog must succeed before the first load call,
 * because load records that a library was loaded and enableTraceLog refuses after that. After a
 * successful call, load("foo") loads "fooT" and buildLogAttr puts logs under the prepared
 * directory.
 */
package com.tutk.IOTC.util;

import android.content.Context;
import android.util.Log;

import com.tutk.IOTC.LogLevel;
import com.tutk.IOTC.St_LogAttr;

import java.io.File;

/**
 * 帮助类：在 IOTC.init 之前调用 {@link #enableTraceLog(Context)} 可开启“带 T 后缀”的 native 库。
 * 开启 trace 前提：当前进程尚未成功加载过任何 .so。
 */
public class LoadLibrary {
    public static final String TAG = "LoadLibrary";

    private static final String LOG_SUB_DIR = "log";
    private static final int FILE_MAX_SIZE = 8 * 1024 * 1024;
    private static final int FILE_MAX_COUNT = 2;

    /**
     * These are volatile so that load and buildLogAttr, which take no class lock, see what other
     * threads wrote.
     */
    private static volatile boolean sUseTrace;
    private static volatile boolean sAnyLibraryLoaded;
    private static volatile String sLogDir;

    /**
     * 构建 SDK 日志配置。
     * 日志路径在 {@link #enableTraceLog(Context)} 成功后有效，否则为空。
     */
    public static St_LogAttr buildLogAttr(String tag) {
        St_LogAttr attr = new St_LogAttr();
        attr.log_level = LogLevel.LEVEL_VERBOSE;
        attr.file_max_size = FILE_MAX_SIZE;
        attr.file_max_count = FILE_MAX_COUNT;
        // The tag becomes an entry under the log directory, e.g. tag "a" under ".../files/log"
        // gives ".../files/log/a".
        if (sLogDir == null || sLogDir.isEmpty()) {
            attr.path = "";
        } else {
            attr.path = new File(sLogDir, tag).getAbsolutePath();
        }
        return attr;
    }

    /**
     * 启用 native trace（之后加载带 T 后缀的库）并创建 SDK 日志目录。
     * 必须在加载任何 native 库之前调用。
     *
     * @return true 表示目录准备成功；false 表示无法保证开启 trace
     */
    public static synchronized boolean enableTraceLog(Context context) {
        if (context == null) {
            Log.e(TAG, "enableTraceLog failed: context is null");
            return false;
        }
        if (sAnyLibraryLoaded) {
            Log.e(TAG, "enableTraceLog failed: native library already loaded, "
                    + "restart process and call before P2P/IOTC init");
            return false;
        }

        Context appCtx = context.getApplicationContext();
        // getExternalFilesDir returns null when external storage is unavailable, so internal app
        // storage is used instead.
        File root = appCtx.getExternalFilesDir(null);
        if (root == null) {
            root = appCtx.getFilesDir();
        }
        File logDir = new File(root, LOG_SUB_DIR);
        if (!logDir.exists() && !logDir.mkdirs()) {
            Log.e(TAG, "enableTraceLog failed: cannot create log dir " + logDir.getAbsolutePath());
            return false;
        }

        // The directory is set before the flag, so any thread that sees trace enabled also sees
        // the directory.
        sLogDir = logDir.getAbsolutePath();
        sUseTrace = true;
        Log.i(TAG, "enableTraceLog ok, logDir=" + sLogDir);
        return true;
    }

    public static boolean isTraceEnabled() {
        return sUseTrace;
    }

    public static void load(String soName) {
        // The flag is set before loading, so even a failed load blocks later enableTraceLog calls.
        sAnyLibraryLoaded = true;
        if (sUseTrace) {
            soName += 'T';
        }
        System.loadLibrary(soName);
    }
}
