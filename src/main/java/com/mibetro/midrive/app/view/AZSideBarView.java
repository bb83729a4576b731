/*
 * Vertical index bar, drawn at the right edge (at the left in right-to-left locales), that lists
 * caller-supplied strings and reports which one the finger is over. readAttributes loads sizes and
 * colours from XML, with density-scaled defaults. onMeasure places the bar rectangle, and
 * setLetters or setLettersAndIndex supply the list and create the paints that onDraw needs.
 * dispatchTouchEvent maps the touch's y position to an index, stores it as selectedIndex and calls
 * the OnLetterChangeListener whenever that index changes. While the finger is down, onDraw also
 * paints a large hint box with the current letter in the middle of the view. Touches and drawing
 * do nothing useful until a list is set and the view has been measured.
 */
package com.mibetro.midrive.app.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.utils.AppUtils;

import java.util.List;

public class AZSideBarView extends View {

    private static final int MODE_DEFAULT = 0; // 默认策略
    private static final int MODE_SELECT = 1; // 选择策略，即让itemSelect别move，用于颜色选择

    /* 对外参数 */
    private List<String> letters; //依次选择A-Z

    private int textSize;
    private int textColor;

    private int selectTextSize;
    private int selectTextColor;

    private int hintTextSize;
    private int hintTextColor;

    private int hintCircleRadius;
    private int hintCornersRadius;
    private int hintCircleColor;

    private int contentPadding;

    private int barTopPadding;
    private int barBottomPadding;
    private int barLeftPadding;
    private int barRightPadding;
    /**
     * A value of 0 from XML is replaced by twice textSize in readAttributes.
     */
    private int barWidth;
    /**
     * Read from az_select_mode. With MODE_DEFAULT the selection is cleared on ACTION_UP or
     * ACTION_CANCEL; with any other value the last letter stays highlighted.
     */
    private int selectMode;

    /**
     * Both rectangles are created in onMeasure. Touch handling reads barRect, so it relies on the
     * view having been measured first.
     */
    private RectF barRect, hintRect;
    private TextPaint textPaint;
    private Paint paint;
    /**
     * Only setLetters creates this paint. While it is null, drawSelectedLetter draws no circle
     * behind the selected letter.
     */
    Paint circlePaint;

    private OnLetterChangeListener listener;

    /**
     * -1 means nothing is selected. Any other value is used directly as an index into letters.
     */
    private int selectedIndex;
    private int touchY;
    private int touchIndex; //触摸类别

    private float animatedOffset;
    private int previousIndex;
    private ValueAnimator animator;

    /**
     * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL. The hint box is drawn
     * only while it is true.
     */
    private boolean isTouching;
    /**
     * Cached once at construction for touch handling. onMeasure asks the locale again on each
     * pass.
     */
    boolean isRtl;

    public AZSideBarView(Context context) {
        this(context, null);
    }

    public AZSideBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AZSideBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    /**
     * drawHint draws a square of side 2 × hintCircleRadius with rounded corners, centred in the
     * view, and puts the selected letter inside it.
     */
    private void drawHint(Canvas canvas) {

        // The expression reduces to half the width, using integer division. For example, a width
        // of 100 and a radius of 48 give 148 − (−50 + 148) = 50.
        float cx = getMeasuredWidth() + hintCircleRadius - (-getMeasuredWidth() / 2 + (getMeasuredWidth() + hintCircleRadius));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(hintCircleColor);
        if (selectedIndex != -1 && isTouching) {
            hintRect.set(cx - hintCircleRadius, getMeasuredHeight() / 2f - hintCircleRadius
                    , cx + hintCircleRadius, getMeasuredHeight() / 2f + hintCircleRadius);
            canvas.drawRoundRect(hintRect, hintCornersRadius, hintCornersRadius, paint);

            String text = letters.get(selectedIndex);
            float textY = measureCenteredTextY(getMeasuredHeight() / 2f, textPaint, hintTextSize);
            textPaint.setColor(hintTextColor);
            textPaint.setTextSize(hintTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, cx, textY, textPaint);
        }

    }

    private void drawLetters(Canvas canvas) {
        // The bar height minus the padding at both ends is split evenly among the letters. For
        // example, a bar from 60 to 1000 with 4 px padding and 26 letters gives (940 − 8) / 26 ≈
        // 35.8 px per letter.
        float itemHeight = (barRect.bottom - barRect.top - contentPadding * 2) / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            float textY = measureCenteredTextY(barRect.top + contentPadding + i * itemHeight + itemHeight / 2, textPaint, textSize);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            float textX = barRect.left + (barRect.right - barRect.left) / 2;
            canvas.drawText(letters.get(i), textX, textY, textPaint);
        }
    }

    /**
     * drawSelectedLetter runs last in onDraw, so the highlighted letter and its circle cover the
     * plain letter drawn at the same spot.
     */
    private void drawSelectedLetter(Canvas canvas) {
        if (selectedIndex != -1) {

            textPaint.setColor(selectTextColor);
            textPaint.setTextSize(selectTextSize);
            textPaint.setTextAlign(Paint.Align.CENTER);

            float itemHeight = (barRect.bottom - barRect.top - contentPadding * 2) / letters.size();
            float y = barRect.top + contentPadding + selectedIndex * itemHeight;
            float textY = measureCenteredTextY(y + itemHeight / 2, textPaint, textSize); //所属类别中心线正中间时刻
            float textX = barRect.left + (barRect.right - barRect.left) / 2;
            if (circlePaint != null) {
                float cy = barRect.top + contentPadding + itemHeight * selectedIndex + itemHeight / 2;
                // The circle's radius equals selectTextSize, and its centre is the middle of the
                // selected letter's slot.
                canvas.drawCircle(textX, cy, selectTextSize, circlePaint);
            }
            canvas.drawText(letters.get(selectedIndex), textX, textY, textPaint);
        }
    }

    /**
     * Same baseline calculation as measureCenteredTextY, but it uses whatever text size the paint
     * already has.
     */
    public static float getCenteredTextY(float y, TextPaint textPaint) {
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return y + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    /**
     * Sets the size on the shared paint, then returns the baseline that centres the glyph box on
     * y. For example, top −30 and bottom 8 give y + 19 − 8 = y + 11.
     */
    public static float measureCenteredTextY(float y, TextPaint textPaint, int textSize) {
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return y + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    private void readAttributes(AttributeSet attrs, int defStyleAttr) {
        // Every attribute falls back to a default converted from sp or dp with the current display
        // metrics.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AZSideBarView, defStyleAttr, 0);

        textColor = typedArray.getColor(R.styleable.AZSideBarView_az_textColor, Color.parseColor("#666666"));
        textSize = typedArray.getDimensionPixelOffset(R.styleable.AZSideBarView_az_textSize
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

        selectTextColor = typedArray.getColor(R.styleable.AZSideBarView_az_selectTextColor, Color.parseColor("#FFFFFF"));
        selectTextSize = typedArray.getDimensionPixelOffset(R.styleable.AZSideBarView_az_selectTextSize
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));

        hintTextColor = typedArray.getColor(R.styleable.AZSideBarView_az_hintTextColor, Color.parseColor("#FFFFFF"));
        hintTextSize = typedArray.getDimensionPixelOffset(R.styleable.AZSideBarView_az_hintTextSize
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

        hintCircleRadius = typedArray.getDimensionPixelOffset(R.styleable.AZSideBarView_az_hintCircleRadius
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        hintCornersRadius = typedArray.getDimensionPixelOffset(R.styleable.AZSideBarView_az_hintCornersRadius
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        hintCircleColor = typedArray.getColor(R.styleable.AZSideBarView_az_hintCircleColor, Color.parseColor("#bef9b81b"));

        contentPadding = typedArray.getDimensionPixelOffset(R.styleable.AZSideBarView_az_contentPadding
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));

        barTopPadding = typedArray.getDimensionPixelOffset(R.styleable.AZSideBarView_az_barTopPadding
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        barBottomPadding = typedArray.getDimensionPixelOffset(R.styleable.AZSideBarView_az_barBottomPadding
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        barLeftPadding = typedArray.getDimensionPixelOffset(R.styleable.AZSideBarView_az_barLeftPadding
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        barRightPadding = typedArray.getDimensionPixelOffset(R.styleable.AZSideBarView_az_barRightPadding
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics()));
        barWidth = typedArray.getDimensionPixelOffset(R.styleable.AZSideBarView_az_barWidth
                , (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));

        selectMode = typedArray.getInt(R.styleable.AZSideBarView_az_select_mode, MODE_DEFAULT);

        if (barWidth == 0) {
            barWidth = textSize * 2;
        }

        // The TypedArray is recycled only after all attribute reads are done.
        typedArray.recycle();

        isRtl = AppUtils.isRtlLocale();
    }


    private void animateSelectedOffset(float offset) {
        if (animator == null) {
            animator = new ValueAnimator();
        }
        animator.cancel();
        animator.setFloatValues(offset);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedOffset = (float) animation.getAnimatedValue();
                if (animatedOffset == 1) {
                    if (previousIndex != touchIndex && touchIndex >= 0 && touchIndex < letters.size()) {
                        selectedIndex = touchIndex;
                        if (listener != null) {
                            listener.onLetterChanged(letters.get(touchIndex));
                        }
                    }
                }
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Handling touches in dispatch means a disabled view, or one with an empty list, still
     * consumes every event by returning true.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        }

        if (letters == null || letters.size() == 0) {
            return true;
        }

        float y = event.getY() - barTopPadding;
        float x = event.getX();
        previousIndex = selectedIndex;
        // The y value is measured from the bar's top padding and scaled by the number of letters.
        // For example, a 940 px bar with 26 letters and event y 530 gives (530 − 60) / 940 × 26 =
        // 13. Casting truncates toward zero, so a point slightly above the bar maps to 0.
        touchIndex = (int) (y / (barRect.bottom - barRect.top) * letters.size()); //touchIndex 作为 selectedIndex

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //手指按下
                if ((isRtl ? x > barRect.right : x < barRect.left) || event.getY() < barRect.top || y > barRect.bottom) {
                    return false;
                }
                touchY = (int) y;
                // previousIndex was taken before this event, so the listener fires only when the
                // index actually changes and lies inside the list.
                if (previousIndex != touchIndex && touchIndex >= 0 && touchIndex < letters.size()) {
                    selectedIndex = touchIndex;
                    if (listener != null) {
                        listener.onLetterChanged(letters.get(touchIndex));
                    }
                }
                isTouching = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE: //手指移动
                touchY = (int) y;
                if (previousIndex != touchIndex && touchIndex >= 0 && touchIndex < letters.size()) {
                    selectedIndex = touchIndex;
                    if (listener != null) {
                        listener.onLetterChanged(letters.get(touchIndex));
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Outside MODE_DEFAULT, selectedIndex is kept so the last letter stays highlighted
                // after the finger lifts.
                if (selectMode == MODE_DEFAULT) {
                    selectedIndex = -1;
                }
                isTouching = false;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * setLetters replaces the list, clears the selection and creates fresh paints, including the
     * circle paint used for the highlight.
     */
    public void setLetters(List<String> letters) {
        this.letters = letters;
        selectedIndex = -1;
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        paint = new Paint();
        paint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#12C6CE"));
        invalidate();
    }

    /**
     * Unlike setLetters, this keeps the current circlePaint. currentIndex must be -1 or inside the
     * list, because drawSelectedLetter passes it to letters.get.
     */
    public void setLettersAndIndex(List<String> letters, int currentIndex) {
        this.letters = letters;
        selectedIndex = currentIndex;
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        paint = new Paint();
        paint.setAntiAlias(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters != null && letters.size() > 0) {
            drawLetters(canvas);
            drawHint(canvas);
            drawSelectedLetter(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (hintRect == null) {
            hintRect = new RectF();
        }
        if (barRect == null) {
            barRect = new RectF();
        }
        // In left-to-right layout the bar sits against the right edge. For example, a width of
        // 200, barWidth 60 and 18 px paddings give left 122 and right 182. In right-to-left layout
        // the bar spans from 18 to 96.
        float left = getMeasuredWidth() - barWidth - barLeftPadding;
        float right = getMeasuredWidth() - barRightPadding;
        if (AppUtils.isRtlLocale()) {
            left = barLeftPadding;
            right = barLeftPadding + barWidth + barRightPadding;
        }
        float top = barTopPadding;
        float bottom = getMeasuredHeight() - barBottomPadding;
        barRect.set(left, top, right, bottom);
    }

    /**
     * The index is stored without a range check; any value other than -1 must be a valid position
     * in letters.
     */
    public void setSelectedPosition(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    public interface OnLetterChangeListener {
        void onLetterChanged(String letter);
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        this.listener = listener;
    }
}
