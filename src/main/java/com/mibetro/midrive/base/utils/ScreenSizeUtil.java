/*
 * Reads the full display size in pixels, system bar areas included, through getRealSize on the
 * default display; each getter returns -1 when there is no window manager service.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenSizeUtil {

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point realSize = new Point();
        wm.getDefaultDisplay().getRealSize(realSize);
        return realSize.y;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return -1;
        }
        Point realSize = new Point();
        wm.getDefaultDisplay().getRealSize(realSize);
        return realSize.x;
    }

}
