/*
 * Records uncaught exceptions to trace files and then passes them on. init stores the context,
 * remembers the current default handler and installs this singleton in its place.
 * uncaughtException writes a file named by the time into a crash folder of the log directory,
 * holding the time, the app and device details and the stack trace, and trims older files. It then
 * hands the exception to the remembered handler or ends the process. RxErrorHandler also calls
 * uncaughtException directly.
 */
package com.mibetro.midrive.base.ui.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.utils.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类

    private Context context;

    /**
     * Subfolder of the log directory that holds the trace files.
     */
    private String crashDir = "crash";

    private static final int MAX_LOG_FILES = 3;

    /**
     * Sorts newest first by modification time and deletes everything from index MAX_LOG_FILES - 1
     * onward. The two newest stay and the new trace makes three; e.g. five files lose their three
     * oldest. With three or fewer files nothing is deleted.
     */
    private void deleteOldLogs(File[] files) {

        if (null != files && files.length > MAX_LOG_FILES) {
            List<File> fileList = Arrays.asList(files);
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    long diff = o1.lastModified() - o2.lastModified();
                    if (diff > 0) {
                        return -1;
                    }
                    if (diff == 0) {
                        return 0;
                    }
                    return 1;
                }
            });
            for (File f : fileList.subList(MAX_LOG_FILES - 1, fileList.size())) {
                if (f.exists()) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Without a previous handler the process is killed outright, so nothing after this call runs.
     */
    private void passToDefaultHandler(Thread thread, Throwable ex) {
        //调用默认处理
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1); // 杀死该应用进程
        }
    }

    /** 获取CrashHandler实例 ,单例模式 */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    private void logMessage(String message) {
    }

    private String buildDeviceInfo(Context context) {
        PackageManager pm = context.getPackageManager(); // 获得包管理器
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An empty string leaves the trace without device details instead of failing the log.
            return "";
        }
        return "APP Version:" + pi.versionName + "_" + pi.versionCode + "\n" + "OS Version:" + Build.VERSION.RELEASE + "_"
                + Build.VERSION.SDK_INT + "\n" + "Vendor:" + Build.MANUFACTURER + "\nModel:" + Build.MODEL + "\nCUP ABI:"
                + Build.CPU_ABI + "\n";
    }

    /** 保存错误信息到文件中 */
    private void saveCrashLog(Throwable ex) {
        try {
            long timestamp = System.currentTimeMillis();
            final String time = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.ENGLISH)
                    .format(new Date(timestamp));
            final String fileName = time + ".trace";
            // The directory depends on whether logging is enabled for the application.
            String logDir = FileUtil.getLogDirPathByLocation(BaseApplication.fromContext(context).isLogEnabled());
            File dir = new File(logDir);
            if (!dir.exists()) {
                boolean success = dir.mkdirs();
                if (!success) {
                    return;
                }
            }
            dir = new File(dir, crashDir);
            if (!dir.exists()) {
                boolean success = dir.mkdirs();
                if (!success) {
                    return;
                }
            } else {
                // Old traces are trimmed only when the crash folder already existed, because a
                // newly made one is empty.
                File[] files = dir.listFiles();
                deleteOldLogs(files);
            }
            File file = new File(dir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            pw.println(buildDeviceInfo(context));
            ex.printStackTrace(pw);
            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // Keeps the handler that was installed before, so crashes still reach it afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 当UncaughtException发生时会转入uncaughtException 方法
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // Null arguments skip the trace file and go straight on.
        if (thread == null || ex == null) {
            passToDefaultHandler(thread, ex);
            return;
        }

        saveCrashLog(ex);

        passToDefaultHandler(thread, ex);
    }

}
