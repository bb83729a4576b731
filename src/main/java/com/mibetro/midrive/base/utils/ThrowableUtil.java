package com.mibetro.midrive.base.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text forms of throwables for the logs.
 */
public class ThrowableUtil {

    /**
     * The throwable's stack trace with its causes, as printStackTrace writes it; "" for null.
     */
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
