/*
 * Draws a frame that narrows from the right as a step counter advances. It has three parts: a teal
 * border around a clipped-out interior, a translucent dark block over the area right of the frame,
 * and two vertical lines centered in the left and right border strips. onMeasure creates the three
 * rectangles and sizes them and the line positions for zero offset. onDraw reshapes them for the
 * current moveOffset, so it depends on a measure pass having run first. setCount sets how many
 * steps advance divides moveMax into.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;

public class SlidingframeView extends View {

    /**
     * Created in onMeasure and reused on every draw.
     */
    private RectF outerRect;
    private RectF innerRect;
    private RectF handleRect;
    /**
     * lineStartX and lineY are set only in onMeasure, because the left line never moves.
     */
    private int lineStartX;
    private int lineY;
    private int lineMidY;
    private int lineEndX;
    private Paint fillPaint;
    private Paint maskPaint;
    private Paint linePaint;
    private int width;
    private int height;
    //圆角
    private int radius;
    //内框1宽度
    private int inRectWidth;
    //内框2宽度
    private int in2RectWidth;
    //滑块1宽度
    private int outRectWidth;
    /**
     * The distance in pixels the frame's right edge can travel; it defaults to 100 dp.
     */
    private int moveMax;
    private int lineWidth;
    private int lineHeight;
    private int moveOffset;
    /**
     * The number of advance calls so far. It is package-visible and never reset by this class.
     */
    int moveStep;
    /**
     * The number of steps moveMax is split into; it is 0 until setCount runs.
     */
    private int count;

    public SlidingframeView(Context context) {
        this(context, null);
    }

    public SlidingframeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingframeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    private void initAttributes(AttributeSet attrs, int defStyleAttr) {
        //获取自定义属性
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingframeView, defStyleAttr, 0);
        // Each dimension falls back to its dp default, converted to pixels with the display
        // density.
        radius = ta.getDimensionPixelOffset(R.styleable.SlidingframeView_radius, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics()));
        inRectWidth = ta.getDimensionPixelOffset(R.styleable.SlidingframeView_in_rect_width, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics()));
        in2RectWidth = ta.getDimensionPixelOffset(R.styleable.SlidingframeView_in2_rect_width, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics()));
        outRectWidth = ta.getDimensionPixelOffset(R.styleable.SlidingframeView_out_rect_width, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, getResources().getDisplayMetrics()));
        moveMax = ta.getDimensionPixelOffset(R.styleable.SlidingframeView_move_max, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics()));
        // Line width and line height default to 0 when their attributes are absent.
        lineWidth = ta.getDimensionPixelOffset(R.styleable.SlidingframeView_line_width, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, getResources().getDisplayMetrics()));
        lineHeight = ta.getDimensionPixelOffset(R.styleable.SlidingframeView_line_hight, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, getResources().getDisplayMetrics()));

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#12C6CE"));
        fillPaint.setAntiAlias(true);

        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(Color.parseColor("#000000"));
        maskPaint.setAntiAlias(true);
        // Alpha 153 out of 255 makes the black block about 60% opaque.
        maskPaint.setAlpha(153);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        // Line thickness comes from the stroke width, since drawLine ignores the paint style.
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.parseColor("#FFFFFF"));
        linePaint.setAntiAlias(true);
        ta.recycle();
    }

    public void advance() {
        moveStep++;
        // The step that reaches count is not drawn, so the last offset shown is (count - 1) /
        // count of moveMax. With count 0 or less, nothing ever moves and the division below is
        // never reached.
        if (moveStep >= count) {
            return;
        }
        // This equals moveStep / count * moveMax, truncated to an int. For example, count 4 with
        // moveMax 300 px gives 75 at moveStep 1 and 225 at moveStep 3.
        moveOffset = (int) (moveStep * 100 / (count * 100.0) * moveMax);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制所有矩形
        outerRect.set(0, 0, width - outRectWidth - moveOffset, height);
        innerRect.set(inRectWidth + in2RectWidth, inRectWidth,
                width - inRectWidth - in2RectWidth - outRectWidth - moveOffset, height - inRectWidth);
        //绘制进度滑块
        handleRect.set(width - outRectWidth - moveOffset, inRectWidth, width, height - inRectWidth);
        // The right edge of innerRect plus half the side border, which is the middle of the right
        // border strip. For example, width 300, borders 5 + 5, outRectWidth 36 and offset 0 give 5
        // + 254 = 259, midway between 254 and 264.
        lineEndX = (inRectWidth + in2RectWidth) / 2 + width - inRectWidth - in2RectWidth - outRectWidth - moveOffset;
        lineMidY = height / 2;
        //canvas画布进行切割，绘制非裁剪区域
        canvas.save();
        // DIFFERENCE:在和内框不重叠的区域绘制
        canvas.clipRect(innerRect, Region.Op.DIFFERENCE);
        //绘制最外层
        canvas.drawRoundRect(outerRect, radius, radius, fillPaint);
        //重新画布状态
        canvas.restore();
        //绘制滑块
        canvas.drawRect(handleRect, maskPaint);
        //绘制竖线
        canvas.drawLine(lineStartX, lineY - lineHeight / 2, lineStartX, lineY + lineHeight / 2, linePaint);
        // The right line uses lineEndX and lineMidY from this draw, while the left line reuses
        // lineStartX and lineY from onMeasure. Both are drawn after the clip is restored, so
        // innerRect does not cut them.
        canvas.drawLine(lineEndX, lineMidY - lineHeight / 2, lineEndX, lineMidY + lineHeight / 2, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the size that super.onMeasure has just settled.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        if (outerRect == null) {
            outerRect = new RectF();
        }
        if (innerRect == null) {
            innerRect = new RectF();
        }
        if (handleRect == null) {
            handleRect = new RectF();
        }
        outerRect.set(0, 0, width - outRectWidth, height);
        // The difference between innerRect and outerRect gives a border inRectWidth thick at the
        // top and bottom and inRectWidth + in2RectWidth thick at the sides.
        innerRect.set(inRectWidth + in2RectWidth, inRectWidth, width - inRectWidth - in2RectWidth - outRectWidth, height - inRectWidth);
        handleRect.set(width - outRectWidth, inRectWidth, width, height - inRectWidth);
        // The middle of the left border strip, which is inRectWidth + in2RectWidth wide.
        lineStartX = (inRectWidth + in2RectWidth) / 2;
        lineY = height / 2;
        lineEndX = (inRectWidth + in2RectWidth) / 2 + width - inRectWidth - in2RectWidth - outRectWidth;
        lineMidY = height / 2;
    }

    /**
     * Should be set before advance is called; steps counted earlier remain in moveStep.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
