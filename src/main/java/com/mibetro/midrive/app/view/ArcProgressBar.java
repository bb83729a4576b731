/*
 * Draws a round gauge: a grey 270° track from 135°, a coloured arc for currentProgress over
 * maxProgress, the value as text in the middle with the unit under it, the title at the bottom,
 * and an arrow bitmap rotated to the current value. onMeasure fixes a square size and the centre
 * and radius that both draw methods use. The setters clamp values but do not redraw, so callers
 * follow them with refresh(). Only the two-argument constructor reads XML attributes.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;

public class ArcProgressBar extends View {

    /**
     * Stroke width of both arcs, 5dp converted to pixels.
     */
    private final float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics());
    private final float radiusRatio = 0.4f;
    /**
     * With a 270° sweep from 135° the arc ends at 45°, leaving a 90° gap centred at the bottom.
     */
    private final int startAngle = 135;
    private final int sweepAngle = 270;
    private final float titleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getContext().getResources().getDisplayMetrics());
    private final float valueTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getContext().getResources().getDisplayMetrics());

    private final int trackColor = Color.parseColor("#1a000000");
    private final int progressColor = Color.parseColor("#32BAC0");
    private final int backgroundColor = Color.parseColor("#ffffff");

    /**
     * Default title, replaced by a non-empty chart_title attribute or by setTitle.
     */
    private String title = "km/h";

    private int viewSize;
    private int centerX;
    private int centerY;
    private int radius;
    private float indicatorY;
    private int currentProgress = 0;
    private RectF arcRect;
    private Paint backgroundArcPaint;
    private Paint progressArcPaint;
    private Paint titlePaint;
    private Paint valuePaint;
    private String unit = "";
    private float titleWidth;
    /**
     * Default maximum, replaced only by a positive attribute or setter value.
     */
    private int maxProgress = 8;
    private float progressSweep;

    private Bitmap arrowBitmap;
    private int arrowHeight;
    private int arrowWidth;
    private Paint arrowPaint;

    public ArcProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Attribute values of zero, or empty strings, leave the defaults above in place. The
        // progress attribute is not clamped to the maximum here.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcProgressBar);
        int progress = typedArray.getInt(R.styleable.ArcProgressBar_current_progress, 0);
        String title = typedArray.getString(R.styleable.ArcProgressBar_chart_title);
        int maxProgress = typedArray.getInt(R.styleable.ArcProgressBar_max_progress, 0);
        String unit = typedArray.getString(R.styleable.ArcProgressBar_progress_unit);

        if (progress > 0) {
            this.currentProgress = progress;
        }
        if (maxProgress > 0) {
            this.maxProgress = maxProgress;
        }
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
        if (!TextUtils.isEmpty(unit)) {
            this.unit = unit;
        }

        typedArray.recycle();

        // Must run after unit is assigned, because initPaints measures the unit text into the
        // titleWidth field.
        initPaints();

    }

    public ArcProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    private void drawProgress(Canvas canvas, float angle) {
        // The value text shows the progress truncated to an integer.
        int progress = (int) angle;
        canvas.drawColor(backgroundColor);
        // 画圆弧之前先设定画好的弧形所在的矩形区域
        if (arcRect == null) {
            // Built on the first draw from the centre and radius onMeasure set, then reused on
            // later draws.
            arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        }
        // 画底部的弧线
        canvas.drawArc(arcRect, startAngle, sweepAngle, false, backgroundArcPaint);
        // 画进度圆弧
        if(maxProgress > 0){
            // Sweep is proportional to progress. For example, 4 of 8 sweeps 135° of the 270°.
            canvas.drawArc(arcRect, startAngle, sweepAngle * angle / maxProgress, false, progressArcPaint);
        }

        // 绘制文字
        float titleWidth = titlePaint.measureText(title);
        Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
        float titleHeight = fontMetrics.descent - fontMetrics.ascent;
        // The baseline works out to centerY + radius, so the title sits at the bottom of the
        // circle, in the arc's gap.
        canvas.drawText(title, centerX - titleWidth / 2, centerY - radius + radius * 2, titlePaint);
        float textWidth = valuePaint.measureText(String.valueOf(progress));
        float textHeight = valuePaint.getFontMetrics().bottom - valuePaint.getFontMetrics().top;
        // The value's baseline is a quarter of the title's height below the centre.
        canvas.drawText(String.valueOf(progress), centerX - textWidth / 2, centerY + + titleHeight / 4, valuePaint);
        // The unit is drawn half a value-line height below the value, centred by the unit width.
        canvas.drawText(unit, centerX - this.titleWidth / 2, centerY + titleHeight / 4 + textHeight / 2, titlePaint);
    }

    private void drawIndicator(Canvas canvas, int progress) {
        canvas.save();
        canvas.translate(centerX, centerY);
        // Progress 0..maxProgress maps onto 270° starting at 315°. Half of max rotates by 450°,
        // which is 90°.
        canvas.rotate(progress * 270f / maxProgress + 315f);
        Matrix m = new Matrix();
        // Puts the bitmap on the negative x-axis near the rim, centred vertically on the axis. At
        // progress 0 the 315° rotation turns that 180° direction to 135°, the arc's start. At
        // maximum it turns it to 585 + 180 − 720 = 45°, the arc's end.
        m.preTranslate(-centerX + strokeWidth + arrowWidth, -arrowBitmap.getHeight() / 2);
        canvas.drawBitmap(arrowBitmap, m, arrowPaint);
        canvas.restore();
    }

    /**
     * 初始化画笔和其他参数
     */
    private void initPaints() {
        // 弧线画笔初始化
        backgroundArcPaint = new Paint();
        backgroundArcPaint.setAntiAlias(true);
        backgroundArcPaint.setColor(trackColor);
        backgroundArcPaint.setStrokeWidth(strokeWidth);
        backgroundArcPaint.setStyle(Paint.Style.STROKE);
        backgroundArcPaint.setStrokeCap(Paint.Cap.ROUND);

        progressArcPaint = new Paint();
        progressArcPaint.setAntiAlias(true);
        progressArcPaint.setColor(progressColor);
        progressArcPaint.setStrokeWidth(strokeWidth);
        progressArcPaint.setStyle(Paint.Style.STROKE);
        progressArcPaint.setStrokeCap(Paint.Cap.ROUND);

        // 绘制目标文字所需的画笔
        titlePaint = new Paint();
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(progressColor);
        // Width of the unit string, used to centre the unit line; it is measured only here.
        titleWidth = titlePaint.measureText(unit);

        // 绘制目标文字所需的画笔
        valuePaint = new Paint();
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(progressColor);

        arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint.setColor(progressColor);
        // The arrow's size is read once from the decoded resource.
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.wheel_path_speed_arrow);
        arrowHeight = arrowBitmap.getHeight();
        arrowWidth = arrowBitmap.getWidth();
    }

    /**
     * 刷新重绘
     */
    public void refresh() {
        // Needed after any setter, since they only change fields.
        invalidate();
    }

    /**
     * 设置当前进度值
     */

    public ArcProgressBar setCurrentProgress(int currentProgress) {
        // Clamps into 0..maxProgress. With max 8, a value of 10 becomes 8 and -1 becomes 0.
        if (currentProgress < 0) {
            this.currentProgress = 0;
        } else if (currentProgress > maxProgress) {
            this.currentProgress = maxProgress;
        } else {
            this.currentProgress = currentProgress;
        }
        return this;
    }

    /**
     * 设置最大进度值。
     */
    public ArcProgressBar setMaxProgress(int maxProgress) {
        // Non-positive values are ignored, so maxProgress stays positive.
        if (maxProgress <= 0) {
            return this;
        }
        // The maximum never drops below the current progress. With progress 6, setMaxProgress(4)
        // makes the maximum 6.
        if (maxProgress < currentProgress) {
            this.maxProgress = currentProgress;
        } else {
            this.maxProgress = maxProgress;
        }
        return this;
    }

    /**
     * 设置目标文字
     */
    public ArcProgressBar setTitle(String title) {
        // Empty or null titles are ignored.
        if (TextUtils.isEmpty(title)) {
            return this;
        }
        this.title = title;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 画底部的弧线
        drawProgress(canvas, currentProgress);
        // 画速度标尺
        drawIndicator(canvas, currentProgress);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // wrap_content on either side forces a 60dp square. Size fields below use the smaller
        // measured side. A side of 200 gives radius 80 and center 100.
        if(widthMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.AT_MOST){
            widthSize = heightSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getContext().getResources().getDisplayMetrics());
        }
        // The square's side is the smaller of the two sizes.
        widthSize = Math.min(widthSize, heightSize);
        setMeasuredDimension(Math.min(widthSize, heightSize), Math.min(widthSize, heightSize));
        viewSize = widthSize;
        radius = (int) (widthSize * radiusRatio);
        centerX = widthSize / 2;
        centerY = widthSize / 2;
        // sin 45° times the radius is how far below the centre the arc's two ends sit.
        double indicatorYRatio = Math.sin(Math.PI / 4);
        indicatorY = (float) (radius * indicatorYRatio + centerY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
