/*
 * Abstract full-screen dialog base that puts a fixed image-tip layout into a title-less window and
 * passes the window to setupWindow so subclasses can fill it. onCreate builds the content. show
 * then stretches the window to fill the parent both ways and applies the vertical offset from the
 * constructor; constructors without one leave it at 0.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mibetro.midrive.base.R;

public abstract class ImageTipDialog extends Dialog {

    private int offsetY;
    private Context context;

    protected ImageTipDialog(Context context) {
        this(context, R.style.AlertDialog);
    }

    protected ImageTipDialog(Context context, int theme) {
        this(context, theme, Gravity.CENTER, 0);
    }

    protected ImageTipDialog(Context context, int theme, int gravity,int offsetY) {
        super(context, theme);
        this.context = context;
        // offsetY is kept for show, which applies it as the window's y position.
        this.offsetY = offsetY;
    }

    /**
     * Cancelability and the cancel listener are set up front; offsetY stays 0.
     */
    protected ImageTipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, R.style.AlertDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.context = context;
    }

    protected ImageTipDialog(Context context, boolean cancelable, OnCancelListener cancelListener, int gravity,int offsetY) {
        super(context, R.style.AlertDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        this.context = context;
        this.offsetY = offsetY;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must come before the content is set, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setContentView(R.layout.dialog_image_tip_layout);
        setupWindow(getWindow());
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show, once onCreate has set the content. The window fills its
        // parent, and y moves it offsetY pixels from its gravity position.
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.y = offsetY;
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attr);
    }

    /**
     * Called from onCreate after the layout is set, so subclasses can look up views in the window.
     */
    public abstract void setupWindow(Window window);

}
