/*
 * Installs a global RxJava error handler that unwraps undeliverable errors and drops I/O and
 * interrupt errors. Null-pointer, illegal-argument and illegal-state errors go to CrashHandler as
 * uncaught exceptions, and everything else is logged.
 */
package com.mibetro.midrive.base.ui.helper;

import com.mibetro.midrive.base.utils.ThrowableUtil;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.net.SocketException;

/**
 * Rx 错误处理
 *
 */

public class RxErrorHandler {

    private RxErrorHandler() {
    }

    public static void install() {
        RxJavaPlugins.setErrorHandler(e -> handleUndeliverable(e));
    }

    private static void handleUndeliverable(Throwable e) throws Exception {
        Throwable throwable = e;
        if (throwable instanceof UndeliverableException) {
            // A null cause matches none of the checks below and reaches the log line.
            throwable = e.getCause();
        }

        if ((throwable instanceof IOException) || (throwable instanceof SocketException)) {
            return;
        }
        if (throwable instanceof InterruptedException) {
            return;
        }
        if ((throwable instanceof NullPointerException) || (throwable instanceof IllegalArgumentException)) {
            // CrashHandler writes a trace and then passes the error to the earlier default handler
            // or kills the process.
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), throwable);
            return;
        }
        if (throwable instanceof IllegalStateException) {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), throwable);
            return;
        }
        com.elvishew.xlog.XLog.d("|UndeliverableException|" + ThrowableUtil.getStackTraceString(throwable));
    }
}
