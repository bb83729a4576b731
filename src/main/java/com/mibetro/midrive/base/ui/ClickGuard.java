/*
 * Process-wide click debounce kept in one static timestamp: isRapidClick accepts a call only when
 * more than 500 ms passed since the last accepted one, and resetClickTime lets the next call pass.
 */
package com.mibetro.midrive.base.ui;

public class ClickGuard {

    public static final long CLICK_INTERVAL = 500L;

    private static long lastClickTime;

    public static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        // Rejected calls don't move lastClickTime: after a call accepted at 1000 ms, a call at
        // 1400 returns true and one at 1600 returns false.
        if (time - lastClickTime > CLICK_INTERVAL) {
            lastClickTime = time;
            return false;
        }
        return true;
    }

    public static void resetClickTime() {
        lastClickTime = 0;
    }
}
