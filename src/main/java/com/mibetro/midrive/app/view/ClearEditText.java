/*
 * Provides an EditText whose right compound drawable acts as a clear button, shown only while the
 * field has focus and contains text. The view registers itself as its own focus listener and text
 * watcher. Focus changes and edits both go through setClearIconVisible. A release inside the
 * icon's horizontal band empties the text, which in turn hides the icon. A shake animation is also
 * available, and each finished edit is forwarded to one optional TextChangedListener.
 */
package com.mibetro.midrive.app.view;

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

import com.mibetro.midrive.app.R;

public class ClearEditText extends AppCompatEditText implements
        View.OnFocusChangeListener, TextWatcher {


    /**
     * 删除按钮的引用
     */
    private Drawable clearIconDrawable;
    /**
     * 控件是否有焦点
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        //这里构造方法也很重要，不加这个很多属性不能再XML里面定义
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * initClearDrawable runs after super so a right drawable declared in XML is already attached
     * and can be picked up. Because View holds a single focus listener, a later outside call to
     * setOnFocusChangeListener replaces this view and the icon stops following focus.
     */
    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearDrawable();
    }

    /**
     * 初始化清除按钮
     */
    private void initClearDrawable() {
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        clearIconDrawable = getCompoundDrawables()[2];
        // Falls back to the bundled delete image only when no right drawable was supplied.
        if (clearIconDrawable == null) {
            clearIconDrawable =  ResourcesCompat.getDrawable(getResources(),R.mipmap.edittext_delete,null);
        }
        // setCompoundDrawables uses the drawable's own bounds, so without setting them the icon
        // would have zero size.
        clearIconDrawable.setBounds(0, 0, clearIconDrawable.getIntrinsicWidth(), clearIconDrawable.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听器
        setOnFocusChangeListener(this);
        // 设置输入框文本改变的监听器
        addTextChangedListener(this);
    }


    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件 当我们按下的位置在 EditText的宽度 -
     * 图标到控件右边的间距 - 图标的宽度 和 EditText的宽度 - 图标到控件右边的间距之间我们就算点击了图标，竖直方向没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release is handled, and only while the right slot holds the icon, so taps while
        // the icon is hidden never clear the text.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {

                boolean isInnerWidth;
                // The band runs from the start of the right padding to the start of the plain
                // padding. For example, with a width of 600, a total right padding of 80 and a
                // padding of 20, x must lie between 520 and 580.
                isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));

                if (isInnerWidth) {
                    // Clearing triggers onTextChanged, which hides the icon again because the
                    // length is now 0.
                    setText("");
                }
            }
        }

        // The event is still passed on, so normal cursor and focus handling happens even after a
        // clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (hasFocus) {
            // Gaining focus shows the icon only if there is already text to clear.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }


    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    protected void setClearIconVisible(boolean visible) {
        // Only the right slot is swapped; the left, top and bottom drawables are preserved.
        Drawable right = visible ? clearIconDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {
        // Text set while unfocused leaves the icon hidden, because visibility follows the stored
        // focus state.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
        super.onTextChanged(s, start, count, after);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Passes the full text after every change, but only when a listener has been registered.
        if (null != textChangedListener) {
            textChangedListener.onTextChanged2(s.toString());
        }
    }

    /**
     * 设置晃动动画
     */
    public void shake() {
        startAnimation(createShakeAnimation(5));
    }

    /**
     * 晃动动画
     *
     * @param counts 1秒钟晃动多少下
     */
    public static Animation createShakeAnimation(int counts) {
        // Moves the view up to 10 pixels along X. CycleInterpolator repeats a sine wave the given
        // number of times over 1000 ms, so shake() swings five times in one second.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public interface TextChangedListener {
        void onTextChanged2(String editable);
    }

    private TextChangedListener textChangedListener = null;

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void setTextChangedLister(TextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

}
