/*
 * Base dialog that subclasses fill by giving a layout id and wiring views in initView. It is shown
 * docked to a screen edge at full width. Construction fixes the gravity and vertical offset, which
 * default to bottom and 0. onCreate applies the gravity, sets the layout as content and hands the
 * window to initView; show then widens the window and applies the offset. Helpers hide or show the
 * soft keyboard, and showForDuration dismisses the dialog after a delay using a Timer thread.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseBottomDialog extends Dialog implements DialogInterface {
    private Context context;
    /**
     * Pixel value written to the window's layout y in show; with BOTTOM gravity it lifts the
     * dialog away from the bottom edge.
     */
    protected int yOffset;
    protected int gravity;

    protected BaseBottomDialog(@NonNull Context context) {
        this(context, R.style.AlertDialog);
    }

    protected BaseBottomDialog(@NonNull Context context, int themeResId) {
        this(context, themeResId, Gravity.BOTTOM, 0);
    }

    /**
     * gravity takes any Gravity value and is only applied to the window in onCreate.
     */
    protected BaseBottomDialog(@NonNull Context context, int themeResId, int gravity, int offset) {
        super(context, themeResId);
        this.context = context;
        this.yOffset = offset;
        this.gravity=gravity;
    }

    /**
     * Both cancel-aware constructors start at BOTTOM gravity; only the five-argument one also
     * takes an offset and a theme.
     */
    protected BaseBottomDialog(@NonNull Context context, boolean isCancel, OnCancelListener listener) {
        super(context, R.style.AlertDialog);
        this.yOffset = 0;
        this.gravity = Gravity.BOTTOM;
        this.setCancelable(isCancel);
        this.setOnCancelListener(listener);
        this.context = context;
    }

    protected BaseBottomDialog(@NonNull Context context, boolean isCancel, OnCancelListener listener, int theme, int offset) {
        super(context, theme);
        this.yOffset = 0;
        this.gravity = Gravity.BOTTOM;
        this.setCancelable(isCancel);
        this.setOnCancelListener(listener);
        this.context = context;
        this.yOffset = offset;
    }

    public abstract int getLayoutId();

    public void hideKeyboard(View view){
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, which is why it comes
        // first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	      getWindow().setGravity(gravity);
        getWindow().setContentView(getLayoutId());
        // initView runs after the layout is set, so subclasses can look up their views by id on
        // the window.
        initView(getWindow());
    }

    public abstract void initView(Window window);

    /**
     * Returns true when the configuration reports landscape, and otherwise falls back to whether
     * the display is wider than it is tall.
     */
    protected boolean isLandscape() {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }

        // Otherwise compare the screen dimensions
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        return width > height;
    }

    @Override
    public void show() {
        super.show();

        // Attributes are changed after super.show so they apply to the created window: full width,
        // height of the content, and yOffset as y.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.y = yOffset;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * duration is in milliseconds; the Timer's own thread calls dismiss once it elapses.
     */
    public void showForDuration(long duration){
        show();

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration);
    }

    public void showKeyboard(View editText) {
        // The 200 ms delay gives the window time to take focus before the keyboard is requested.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED); // 强制显示键盘
            }
        }, 200);
    }
}
