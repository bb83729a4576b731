/*
 * Adjusts status bar appearance and measures system bars. Icon colour is set through standard
 * system UI visibility flags, or by reflection into vendor-specific window fields and methods.
 * Each vendor path sets a static flag after its first failure, so later calls return false at
 * once. Bar heights come from the platform's named dimension resources. hasNavigationBar looks for
 * a visible navigation bar background among decor view children that flags have not hidden, and
 * KeyboardResizer uses it with getNavigationBarHeight to size content.
 */
package com.mibetro.midrive.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * Flyme
     */
    private static boolean meizuUnsupported;

    /**
     * MIUI
     */
    private static boolean miuiUnsupported;

    /**
     * true replaces all visibility flags with the light-status and layout-fullscreen bits; false
     * clears only the light bit and keeps the rest. The method returns true in both cases.
     */
    public static boolean setLightStatusBar(Window window, boolean light) {

        window.setStatusBarColor(Color.TRANSPARENT);

        if (light) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            int flag = window.getDecorView().getWindowSystemUiVisibility();
            flag &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(flag);
        }
        return true;
    }

    public static boolean setMeizuDarkIcons(Window window, boolean value) {
        // meizuUnsupported is static and is never reset, so one reflection failure disables this
        // path for the rest of the process.
        if (!meizuUnsupported && window != null) {
            boolean result = true;
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, so it is read with a null receiver, then set or
                // cleared in the instance field, and setAttributes applies the changed params.
                int bit = darkFlag.getInt(null);
                int value1 = meizuFlags.getInt(lp);
                if (value) {
                    value1 |= bit;
                } else {
                    value1 &= ~bit;
                }
                meizuFlags.setInt(lp, value1);
                window.setAttributes(lp);
            } catch (Exception ignored) {
                meizuUnsupported = true;
                result = false;
            }
            return result;
        }
        return false;
    }

    public static boolean setMiuiDarkIcons(Window window, boolean value) {
        // miuiUnsupported is set on any failure and never cleared; result stays false unless the
        // invoke succeeds.
        boolean result = false;
        if (!miuiUnsupported && window != null) {
            Class<?> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (value) {
                    // setExtraFlags takes a value and a mask: passing the flag as both sets the
                    // bit, and passing 0 with the flag as mask clears it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception ignored) {
                miuiUnsupported = true;
            }
        }
        return result;
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the resource is absent, giving height 0. The size is
        // reported even when no bar is shown, which is why KeyboardResizer checks hasNavigationBar
        // first.
        int navigationBarHeightResId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = 0;
        if (navigationBarHeightResId != 0) {
            navigationBarHeight = resources.getDimensionPixelSize(navigationBarHeightResId);
        }
        return navigationBarHeight;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = statusBarHeightId > 0
                ? context.getResources().getDimensionPixelSize(statusBarHeightId)
                : 0;

        // A missing or zero resource falls back to 20 passed through DensityUtils.dp2px.
        if (statusBarHeight <= 0)
            statusBarHeight = (int) DensityUtils.dp2px(context.getResources(), 20);

        return statusBarHeight;
    }


    public static boolean hasNavigationBar(@NonNull Window window) {
        boolean hasNavigationBar = false;
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        for (int i = 0, count = decorView.getChildCount(); i < count; i++) {
            View childView = decorView.getChildAt(i);
            final int id = childView.getId();
            // -1 is View.NO_ID; skipping it avoids getResourceEntryName, which throws for ids with
            // no resource.
            if (id != -1) {
                String resourceName = childView.getResources().getResourceEntryName(id);
                if ("navigationBarBackground".equals(resourceName) && childView.getVisibility() == View.VISIBLE) {
                    hasNavigationBar = true;
                    break;
                }
            }
        }
        if (hasNavigationBar) {
            // Even a visible background counts as no bar while SYSTEM_UI_FLAG_HIDE_NAVIGATION is
            // set on the decor view.
            boolean v = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
            hasNavigationBar = v;
        }
        return hasNavigationBar;
    }

    public static void setTranslucentStatus(Activity activity, boolean isDarkFont) {
        // setStatusBarColor only takes effect when FLAG_TRANSLUCENT_STATUS is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both precede the colour call.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Both branches use fullscreen and stable layout so content draws behind the transparent
        // bar; dark font adds the light status bar bit.
        int systemUi = isDarkFont ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(systemUi);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }


}
