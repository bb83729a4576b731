/*
 * Extends EditText with a clear icon in the end-side compound drawable slot, shown only while the
 * field has focus and text. An ACTION_UP inside that icon's padding strip empties the text. The
 * view listens to its own focus and text changes to toggle the icon, passes the text after each
 * change to an optional OnTextChangeListener, and offers a horizontal shake. SystemUtils.isRtl()
 * chooses between the left and right slot.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.utils.SystemUtils;

/**
 * 带删除按钮的EditText
 */
public class ClearEditText extends AppCompatEditText implements
        TextWatcher, View.OnFocusChangeListener {

    /**
     * This is the XML end-side drawable when one exists, otherwise the built-in close icon. It is
     * kept here so setClearIconVisible can put it back after hiding it.
     */
    private Drawable clearIcon;

    /**
     * Holds the latest focus state, so onTextChanged shows the icon only while the field is
     * focused.
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private OnTextChangeListener textChangeListener = null;

    private void init() {
        if (SystemUtils.isRtl()) {
            // getCompoundDrawables() returns left, top, right and bottom, so index 0 is the left
            // slot and index 2 is the right slot.
            clearIcon = getCompoundDrawables()[0];
        } else {
            clearIcon = getCompoundDrawables()[2];
        }
        if (clearIcon == null) {
            clearIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.base_ic_edit_close, null);
        }
        // setCompoundDrawables draws nothing without bounds; the intrinsic size draws the icon at
        // its natural size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // The view is its own focus listener, so an outside setOnFocusChangeListener call replaces
        // it and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // ANY_RTL makes the paragraph RTL if it has any strong RTL character, and VIEW_START
        // aligns the text to the start of the view.
        setTextDirection(TEXT_DIRECTION_ANY_RTL);
        setTextAlignment(TEXT_ALIGNMENT_VIEW_START);
    }

    public void setTextChangedLister(OnTextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    public static Animation createShakeAnimation(int shakeCount) {
        // CycleInterpolator(shakeCount) swings the 10px X offset back and forth around the start
        // shakeCount times in 1000 ms, so shake() gives five swings in one second.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        CycleInterpolator cycleInterpolator = new CycleInterpolator(shakeCount);
        translateAnimation.setInterpolator(cycleInterpolator);
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (textChangeListener != null) {
            // This also fires for the setText("") of a clear tap, so the listener sees the empty
            // string.
            textChangeListener.onTextChange(s.toString());
        }
    }

    public void shake() {
        Animation translateAnimation = ClearEditText.createShakeAnimation(5);
        startAnimation(translateAnimation);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            // Regaining focus with existing text brings the icon back.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Text set while the field is unfocused, for example from code, leaves the icon hidden.
        if (hasFocus) {
            setClearIconVisible(text.length() > 0);
        }
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[0] != null || getCompoundDrawables()[2] != null) {
                int ticketLeft;
                int ticketRight;
                if (SystemUtils.isRtl()) {
                    ticketLeft = 0;
                    // In RTL, the hit strip is x strictly between 0 and getTotalPaddingEnd().
                    ticketRight = getTotalPaddingEnd();
                    if (event.getX() > ticketLeft && event.getX() < ticketRight) {
                        setText("");
                    }
                } else {
                    // In LTR, the hit strip runs from the start of the right drawable area to the
                    // inner right padding. For example, with width 600, total right padding 80 and
                    // right padding 16, a tap at x between 520 and 584, exclusive, clears the
                    // text.
                    ticketLeft = getWidth() - getTotalPaddingRight();
                    ticketRight = getWidth() - getPaddingRight();
                    if (event.getX() > ticketLeft && event.getX() < ticketRight) {
                        setText("");
                    }
                }
            }
        }
        // The event still reaches the superclass, so normal cursor and focus handling follows the
        // clear.
        return super.onTouchEvent(event);
    }

    /**
     * @param isVisible 设置删除图片是否显示
     */
    protected void setClearIconVisible(boolean isVisible) {
        // Only the end slot changes (the left slot under RTL, the right slot otherwise); the other
        // three slots are read back and kept.
        Drawable right = isVisible ? clearIcon : null;
        if (SystemUtils.isRtl()) {
            setCompoundDrawables(right, getCompoundDrawables()[1],
                    getCompoundDrawables()[2], getCompoundDrawables()[3]);
        } else {
            setCompoundDrawables(getCompoundDrawables()[0],
                    getCompoundDrawables()[1], right, getCompoundDrawables()[3]);

        }

    }

}
