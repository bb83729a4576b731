/*
 * Binds an icon, a label, an enabled flag and a click listener to a button view. The values are
 * set in the constructor and applied by bind, which keeps only the outer view.
 */
package com.mibetro.midrive.base.ui.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class ActionButtonBinder {

    private int iconRes, textRes;
    private boolean enabled;
    private View.OnClickListener clickListener;
    private View view;

    public ActionButtonBinder(@DrawableRes int iconRes, @StringRes int textRes, boolean enabled, @NonNull View.OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.clickListener = clickListener;
        this.enabled = enabled;
    }

    /**
     * Applies all four values now. Only the outer view is kept, so later icon or text changes need
     * another bind call to show.
     */
    public void bind(View view, ImageView imageView, TextView textView) {
        this.view = view;
        imageView.setImageResource(getIconRes());
        textView.setText(getTextRes());
        view.setEnabled(isEnabled());
        view.setOnClickListener(getClickListener());
    }

    public int getIconRes() {
        return iconRes;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public int getTextRes() {
        return textRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Unlike the other setters, this one also updates the bound view at once, if bind has run.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Only stores the id. Nothing changes on screen until bind is called again.
     */
    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    public void setClickListener(@NonNull View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTextRes(@StringRes int textRes) {
        this.textRes = textRes;
    }
}
