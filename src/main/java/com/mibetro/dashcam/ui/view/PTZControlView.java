/*
 * Wraps two LongClickImageView buttons, left and right, inflated from a layout, into one control.
 * Every setter forwards enabled state, a flag, listeners or selector images to one or both
 * buttons. Each button is handed this view as its parent, and other code can read
 * needGoneInTouchUp and isAnyPressed to decide what to do on touch release.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.utils.DashCamUtils;

public class PTZControlView extends LinearLayout {
    /**
     * These sizes are static, so every instance shares them and onMeasure overwrites them.
     */
    private static int defaultWidth = DashCamUtils.dpToPx(200.0F);
    private static int defaultHeight = DashCamUtils.dpToPx(70.0F);
    private LongClickImageView leftImage, rightImage;
    private boolean needGoneInTouchUp;

    
    /**
     * Callback set, one per button, handed over through setControlListeners.
     */
    public interface ControlListener {
        
        void onPress(LongClickImageView v);

        void onLongPress(LongClickImageView v);
        
        void onRelease(LongClickImageView v);
    }

    public PTZControlView(@NonNull Context context) {
        this(context, null);
    }

    public PTZControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTZControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.dc_view_ptz_control, this);
        leftImage = this.findViewById(R.id.ivLeft);
        rightImage = this.findViewById(R.id.ivRight);
        // Gives each button a reference back to this container.
        this.leftImage.setParentView(this);
        this.rightImage.setParentView(this);
    }

    /**
     * True while either button is in the pressed state.
     */
    public boolean isAnyPressed() {
        return leftImage.isPressed() || rightImage.isPressed();
    }

    public boolean isNeedGoneInTouchUp() {
        return needGoneInTouchUp;
    }

    public void setControlListeners(ControlListener leftListener, ControlListener rightListener) {
        this.leftImage.setListener(leftListener);
        this.rightImage.setListener(rightListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // resolveSize keeps the default under an unconstrained spec, caps it under AT_MOST and
        // uses the exact size under EXACTLY; the result is written back to the static field, so it
        // becomes the desired size for the next measure of any instance.
        defaultWidth = resolveSize(defaultWidth, widthMeasureSpec);
        defaultHeight = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(defaultWidth, defaultHeight);
    }

    public void setAllFlag(boolean flag) {
        this.leftImage.setFlag(flag);
        this.rightImage.setFlag(flag);
    }

    /**
     * true selects the black selector drawables, false the default ones, for both buttons.
     */
    public void setBgSelector(boolean black) {
        if (black) {
            this.leftImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.dc_ptz_black_left_control_v2_selector, null));
            this.rightImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.dc_ptz_black_right_control_v2_selector, null));
        } else {
            this.leftImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.dc_ptz_left_control_v2_selector, null));
            this.rightImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.dc_ptz_right_control_v2_selector, null));
        }
    }

    /**
     * Boolean is unboxed here, so passing null throws a NullPointerException; the same holds for
     * setLeftEnable and setRightEnable.
     */
    public void setEnable(Boolean enable) {
        this.leftImage.setEnabled(enable);
        this.rightImage.setEnabled(enable);
    }

    public void setLeftEnable(Boolean enable) {
        this.leftImage.setEnabled(enable);
    }

    public void setLeftFlag(boolean flag) {
        this.leftImage.setFlag(flag);
    }

    /**
     * Only stored; this class reads it back through isNeedGoneInTouchUp and does nothing else with
     * it.
     */
    public void setNeedGoneInTouchUp(boolean needGone) {
        this.needGoneInTouchUp = needGone;
    }

    public void setRightEnable(Boolean enable) {
        this.rightImage.setEnabled(enable);
    }

    public void setRightFlag(boolean flag) {
        this.rightImage.setFlag(flag);
    }
}
