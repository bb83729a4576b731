/*
 * Presents a row of single-character cells for code entry, all filled from one 1x1 EditText with
 * no cursor or background that holds the real text. init reads the styleable attributes, builds
 * that EditText with a length filter equal to the cell count, and adds one TextView per cell; a
 * TextWatcher copies each typed character into the matching cell, clears cells on deletion, and
 * tells the listener whether every cell is filled. Tapping the row, or attaching it to a window,
 * focuses the EditText and asks for the soft keyboard. getContent reads the EditText, not the
 * cells.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.dashcam.R;

import java.util.ArrayList;
import java.util.List;

public class VerifyEditText extends LinearLayout {

    private static final int DEFAULT_CELL_COUNT = 4;
    /**
     * getDimension returns its fallback unchanged, so the width and margin defaults are pixels;
     * the text size default is in sp and the password reveal time in milliseconds.
     */
    private static final int DEFAULT_CELL_WIDTH = 100;
    private static final int DEFAULT_CELL_MARGIN = 50;
    private static final int DEFAULT_TEXT_SIZE = 14;
    private static final int DEFAULT_PASSWORD_VISIBLE_TIME = 200;
    private Drawable normalBackground;
    private Drawable selectedBackground;
    private OnContentChangeListener contentListener;
    private EditText inputEditText;
    private Context context;
    /**
     * One TextView per cell in left-to-right order; an index into this list equals a character
     * position in the EditText's text.
     */
    private final List<TextView> textViews = new ArrayList<>();

    public VerifyEditText(Context context) {
        super(context);
        init(context, null);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.verify_EditText);
        normalBackground = typedArray.getDrawable(R.styleable.verify_EditText_verify_background_normal);
        selectedBackground = typedArray.getDrawable(R.styleable.verify_EditText_verify_background_selected);
        int textColor = typedArray.getColor(R.styleable.verify_EditText_verify_textColor, ContextCompat.getColor(context, android.R.color.black));
        int count = typedArray.getInt(R.styleable.verify_EditText_verify_count, DEFAULT_CELL_COUNT);
        int inputType = typedArray.getInt(R.styleable.verify_EditText_verify_inputType, InputType.TYPE_CLASS_NUMBER);
        int passwordVisibleTime = typedArray.getInt(R.styleable.verify_EditText_verify_password_visible_time, DEFAULT_PASSWORD_VISIBLE_TIME);
        int cellWidth = (int) typedArray.getDimension(R.styleable.verify_EditText_verify_width, DEFAULT_CELL_WIDTH);
        int cellHeight = (int) typedArray.getDimension(R.styleable.verify_EditText_verify_height, 0);
        int cellMargin = (int) typedArray.getDimension(R.styleable.verify_EditText_verify_margin, DEFAULT_CELL_MARGIN);
        // getDimension yields pixels but TextView.setTextSize(float) takes sp, so the value is
        // converted back; at scaledDensity 3 the 14sp default becomes 42px and then 14 again.
        float textSize = pixelsToSp(context, typedArray.getDimension(R.styleable.verify_EditText_verify_textSize, spToPixels(context, DEFAULT_TEXT_SIZE)));
        boolean isPassword = typedArray.getBoolean(R.styleable.verify_EditText_verify_password, false);
        typedArray.recycle();
        // Counts below two are raised to two; this one count drives both the length filter and the
        // number of TextViews, which keeps textViews.get(start) in range in the watcher.
        int cellCount = count < 2 ? 2 : count;
        inputEditText = new EditText(context);
        inputEditText.setInputType(inputType);
        inputEditText.setLayoutParams(new LayoutParams(1, 1));
        inputEditText.setCursorVisible(false);
        inputEditText.setBackground(null);
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cellCount)});
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            private static void maskPassword(TextView tv) {
                tv.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // start is the position of the change and so the index of its cell. On an insert
                // (before == 0) that cell gets every character from start to the end, which is one
                // character when keys arrive one at a time; on a deletion only the cell at start
                // is cleared.
                TextView tv = textViews.get(start);
                if (before == 0) {
                    tv.setText(charSequence.subSequence(start, charSequence.length()));
                    if (isPassword) {
                        tv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        // The character first shows in plain text, and a posted task masks it
                        // after passwordVisibleTime ms, 200 by default.
                        tv.postDelayed(() -> maskPassword(tv), passwordVisibleTime);
                    }
                    VerifyEditText.this.setCellBackground(tv, selectedBackground);
                } else {
                    tv.setText("");
                    VerifyEditText.this.setCellBackground(tv, normalBackground);
                }
                if (contentListener != null) {
                    // Full means the text length equals the cell count: a 4-cell view reports
                    // onContentFull on the fourth character and onContentIncomplete on every other
                    // change, deletions included.
                    if (charSequence.length() == textViews.size()) {
                        contentListener.onContentFull(charSequence.toString());
                    } else {
                        contentListener.onContentIncomplete();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        this.addView(inputEditText);
        // A tap anywhere on the row moves focus to the EditText and shows the keyboard, since the
        // cells themselves take no input.
        this.setOnClickListener(this::onContainerClicked);
        for (int i = 0; i < cellCount; i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(textColor);
            textView.setSingleLine(true);
            // A cell height of 0, the attribute's default, means the cell wraps its text.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellHeight == 0 ? LayoutParams.WRAP_CONTENT : cellHeight);
            // Only the first cell gets a start margin of -1; every later cell is separated from
            // the one before by cellMargin.
            if (i == 0) {
                params.setMarginStart(-1);
            } else {
                params.setMarginStart(cellMargin);
            }
            textView.setLayoutParams(params);
            setCellBackground(textView, normalBackground);
            this.addView(textView);
            textView.clearFocus();
            this.textViews.add(textView);
        }
    }

    private void onContainerClicked(View view) {
        inputEditText.requestFocus();
        showSoftKeyboard();
    }

    private int pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to the nearest whole sp: 40px at scaledDensity 3
        // is 13.33 and becomes 13.
        return (int) (px / scaledDensity + 0.5f);
    }

    private void setCellBackground(TextView textView, Drawable drawable) {
        // A null drawable, as when the background attribute is unset, leaves the cell's current
        // background in place.
        if (drawable != null) {
            textView.setBackground(drawable);
        }
    }

    /**
     * The EditText is made focusable and focused before showSoftInput, since the keyboard is
     * requested for that view.
     */
    private void showSoftKeyboard() {
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    private int spToPixels(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    public void setDefaultContent(String text) {
    }

    public String getContent() {
        // Returns "" rather than null when nothing is entered.
        if (TextUtils.isEmpty(inputEditText.getText())) {
            return "";
        }
        return inputEditText.getText().toString();
    }

    public interface OnContentChangeListener {
        /**
         * Tells the listener that the content is full.
         *
         * @param content current content
         */
        void onContentFull(String content);

        /**
         * Tells the listener that the content is incomplete.
         */
        void onContentIncomplete();
    }

    /**
     * Only one listener is kept; passing null stops the callbacks, because the watcher checks for
     * null.
     */
    public void setContentListener(OnContentChangeListener listener) {
        contentListener = listener;
    }

    public void clearContent() {
        // Clearing the EditText runs the watcher, which touches at most the cell at position 0 and
        // reports onContentIncomplete to a set listener, so the loop below resets every cell's
        // text and background.
        inputEditText.setText("");
        for (int i = 0; i < textViews.size(); i++) {
            TextView text = textViews.get(i);
            text.setText("");
            setCellBackground(text, normalBackground);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The keyboard request is posted 500 ms after each attachment rather than sent at once.
        inputEditText.postDelayed(() -> showSoftKeyboard(), 500);
    }
}
