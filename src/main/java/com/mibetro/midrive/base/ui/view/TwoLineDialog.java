/*
 * Bottom-dialog subclass that shows a title and a message on a white panel with 20dp rounded
 * corners, in a window that fills the screen. setText only stores both strings, and initView reads
 * them when it fills the two text views, so setText must be called before the view is set up.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.DensityUtils;

public class TwoLineDialog extends BaseBottomDialog {

    private String title;
    private String message;
    private View backgroundView;
    private TextView titleView;
    private TextView messageView;

    protected TwoLineDialog(Context context, int theme) {
        super(context, theme);
    }

    public TwoLineDialog(Context context, int gravity, int offsetY) {
        // Gravity and offsetY go straight to the base class, with the fixed TpDialog theme.
        super(context, R.style.TpDialog, gravity, offsetY);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_pre;
    }

    @Override
    public void initView(Window window) {
        backgroundView = window.findViewById(R.id.bg);
        titleView = window.findViewById(R.id.text1);
        messageView = window.findViewById(R.id.text2);

        // The background is built in code: a white rectangle with a 20dp corner radius.
        GradientDrawable build = new GradientDrawable();
        build.setShape(GradientDrawable.RECTANGLE);

        build.setCornerRadius(DensityUtils.dp(20));
        build.setColor(ContextCompat.getColor(getContext(), R.color.white));
        backgroundView.setBackground(build);

        // Sets the panel's top edge to 44dp from its parent's top, directly on the view rather
        // than through layout params.
        backgroundView.setTop(DensityUtils.dp(44));

        titleView.setText(title);
        messageView.setText(message);
    }

    public void setText(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public void show() {
        super.show();
        // Resized after super.show so the window fills the screen in both directions.
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attr);
    }
}
