/*
 * Drops log lines below minLevel and passes the rest to the xLog Android printer, so logcat shows
 * only the configured level and above.
 */
package com.mibetro.midrive.base.utils;

public class LogcatLevelFilter extends com.elvishew.xlog.printer.AndroidPrinter {

    private int minLevel;

    public LogcatLevelFilter(int minLevel) {
        this.minLevel = minLevel;
    }

    @Override
    public void println(int logLevel, String tag, String msg) {
        if (logLevel < minLevel) {
            return;
        }
        super.println(logLevel, tag, msg);
    }
}
