/*
 * Sets the display cutout mode on given window layout parameters, changing no other field.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.view.WindowManager;

public final class WindowCutoutUtils {
    public static void setCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
