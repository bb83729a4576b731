/*
 * Every dp overload ends in the Resources-based dpToPx, which scales by the display density
 * through TypedValue. The aliases differ only in name and return type.
 */
package com.mibetro.midrive.base.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp/sp to pixel conversions. The one-argument forms use the system display metrics; the
 * Resources forms use the given resources' metrics.
 */
public class DensityUtils {

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float dp2px(Resources resources, float dp) {
        return dpToPx(resources, dp);
    }

    public static float dipToPx(Resources resources, float dp) {
        return dpToPx(resources, dp);
    }

    public static float dpToPxFloat(Resources resources, float dp) {
        return dpToPx(resources, dp);
    }

    public static int dpToPx(float dp) {
        // Adds 0.5 and then truncates, to round to the nearest pixel: density 2.75 and 5 dp give
        // 13.75, then 14. For negative values the cast truncates toward zero, so -13.75 becomes
        // -13.
        return (int) (dpToPx(Resources.getSystem(), dp) + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPxInt(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static float spToPx(float sp) {
        // Scales by the font size setting as well as density, and the result is left unrounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }
}
