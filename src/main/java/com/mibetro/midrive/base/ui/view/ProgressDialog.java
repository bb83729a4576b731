/*
 * Centred progress dialog that shows a spinning icon (indeterminate mode) or a round progress bar,
 * plus an optional message and an optional close button. It can later switch to a status icon with
 * a final message. All options live in a ProgressBuilder, filled by its setters or by the
 * convenience constructors, and initView reads it once to set visibility, animation, text style
 * and outside-touch cancelling. After initView, setMessage, setProgress and showStatus update the
 * views. Before initView they leave the views alone, though setMessage still stores its text.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;

public class ProgressDialog extends BaseBottomDialog {

    private ImageView iconView;
    private TextView messageView;
    private RoundProgressBar progressBar;
    private ImageView closeButton;
    /**
     * Holds every display option. A builder passed in is shared with the caller, so changes made
     * to it before initView still take effect.
     */
    private ProgressBuilder builder;
    private String text;
    private long startTime;
    private ImageView statusIcon;
    private static final long SHORT_DELAY = 150;

    public ProgressDialog(Context context) {
        super(context, R.style.ProgressDialog);
        builder = new ProgressBuilder();
    }

    public ProgressDialog(Context context, final ProgressBuilder builder) {
        super(context, R.style.ProgressDialog);
        this.builder = new ProgressBuilder();
        this.builder = builder;
    }

    public ProgressDialog(Context context, String message) {
        super(context, R.style.ProgressDialog);
        builder = new ProgressBuilder();
        builder.setMessage(message);
    }

    public ProgressDialog(Context context, boolean indeterminate) {
        super(context, R.style.ProgressDialog);
        builder = new ProgressBuilder();
        builder.setIndeterminate(indeterminate);
    }

    public ProgressDialog(Context context, boolean indeterminate, String message) {
        super(context, R.style.ProgressDialog);
        builder = new ProgressBuilder();
        builder.setIndeterminate(indeterminate);
        builder.setMessage(message);
    }


    /**
     * Set as the click handler only when closeListener is non-null, which guards the dereference
     * here.
     */
    private void onCloseClicked(View v) {
        builder.closeListener.onClick(v);
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_progress_dialog;
    }

    @Override
    public void dismiss() {
        // Any exception thrown while dismissing is swallowed, so this call always returns
        // normally.
        try{
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void initView(Window window) {
        getWindow().setGravity(Gravity.CENTER);
        startTime = System.currentTimeMillis();
        progressBar = window.findViewById(R.id.progress_bar);
        messageView = window.findViewById(R.id.tv_message);
        iconView = window.findViewById(R.id.image_icon);
        statusIcon = window.findViewById(R.id.status_icon);
        closeButton = window.findViewById(R.id.img_close);
        // Visibility and click handling are separate: the button can be visible with no listener,
        // and a tap then does nothing.
        closeButton.setVisibility(builder.closeVisible ? View.VISIBLE : View.GONE);

        if (builder.closeListener != null) {
            closeButton.setOnClickListener(v -> onCloseClicked(v));
        }

        // Indeterminate mode hides the bar with INVISIBLE, keeping its space, and shows the icon.
        // Determinate mode removes the icon with GONE.
        progressBar.setVisibility(builder.indeterminate ? View.INVISIBLE : View.VISIBLE);
        iconView.setVisibility(builder.indeterminate ? View.VISIBLE : View.GONE);
        if (builder.indeterminate) {
            // Spins the icon about its own centre (0.5, 0.5 relative): one full turn every 2000
            // ms, repeating until showStatus clears it.
            RotateAnimation animation =
                    new RotateAnimation(
                            0.0f,
                            360.0f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f,
                            Animation.RELATIVE_TO_SELF,
                            0.5f);
            animation.setDuration(2000);
            animation.setRepeatCount(Animation.INFINITE);
            iconView.startAnimation(animation);
        }

        // An icon resource of 0 keeps whatever image the layout supplies.
        if (builder.iconRes != 0) {
            iconView.setImageResource(builder.iconRes);
        }

        if (!TextUtils.isEmpty(builder.message)) {
            // Size and colour are applied only when there is a message. The dimension is read as
            // an integer pixel offset, so it is set with COMPLEX_UNIT_PX.
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
                    .getResources()
                    .getDimensionPixelOffset(
                            builder.textSizeRes));
            messageView.setTextColor( ResourcesCompat.getColor(getContext().getResources(), builder.textColor, null));
            messageView.setText(builder.message);
        }

        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    public void setMessage(String message) {
        builder.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * The value is not stored, so a call before initView is lost.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void showStatus(int iconRes, String message) {
        // statusIcon is null until initView, so this does nothing before then. After it, the call
        // hides both progress forms, stops the rotation and replaces the message.
        if (statusIcon == null) {
            return;
        }

        progressBar.setVisibility(View.INVISIBLE);

        iconView.clearAnimation();
        iconView.setVisibility(View.GONE);

        statusIcon.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(iconRes);
        messageView.setText(message);
    }

    /**
     * Defaults: white text at the 15sp dimension, the circle icon, indeterminate mode, no close
     * button, and no cancel on outside touch.
     */
    public static class ProgressBuilder {

        String message;

        @ColorRes
        private int textColor = R.color.white;

        @DrawableRes
        private int iconRes = R.mipmap.base_ic_progress_circle;

        @DimenRes
        private int textSizeRes = com.mibetro.midrive.base.R.dimen.font_size_15sp;

        private boolean indeterminate = true;

        private boolean closeVisible = false;

        private View.OnClickListener closeListener = null;

        private boolean canceledOnTouchOutside = false;

        public ProgressBuilder() {
        }

        public ProgressDialog build(Context context) {
            return new ProgressDialog(context, this);
        }

        public ProgressBuilder setCloseListener(View.OnClickListener closeListener) {
            this.closeListener = closeListener;
            return this;
        }

        public ProgressBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setMessage(String message) {
            this.message = message;
        }

        public ProgressBuilder setIndeterminate(boolean indeterminate) {
            this.indeterminate = indeterminate;
            return this;
        }

        public ProgressBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        /**
         * Takes a colour resource id, not a colour int, because initView resolves it with
         * ResourcesCompat.getColor.
         */
        public ProgressBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public ProgressBuilder setTextSizeRes(int textSizeRes) {
            this.textSizeRes = textSizeRes;
            return this;
        }

        public ProgressBuilder setCloseVisible(boolean closeVisible) {
            this.closeVisible = closeVisible;
            return this;
        }
    }
}
