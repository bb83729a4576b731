/*
 * Shows a translucent band filled with diagonal strokes and slides it along a timeline inside a
 * ConstraintLayout. animateSlash pins the view to the parent's start and animates its start margin
 * and its width together, both counted in unitGap steps from the screen's horizontal centre.
 * onMeasure stretches the stroke run to cover the measured width plus the horizontal reach of one
 * stroke, and onDraw lays strokes at slashSpacing intervals along that run.
 */
package com.mibetro.dashcam.ui.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.utils.DashCamUtils;

public class SlashView extends View {
    /**
     * Pixel width of one timeline unit; the offsets and sizes passed to animateSlash are
     * multiplied by it.
     */
    public  final int unitGap = (int)getResources().getDimension(R.dimen.dc_timeline_unit_gap);
    private final int slashHeight = DashCamUtils.dpToPx(50);
    private final float slashSpacing = DashCamUtils.dpToPx(10);
    private final Paint slashPaint = new Paint();
    private final  int slashColor = Color.parseColor("#4DFFFFFF");
    /**
     * Half the display width, the point from which the band's start is measured back by offset
     * units.
     */
    private final int centerOffset = DashCamUtils.getDisplayWidth(getContext())/2;
    /**
     * Horizontal span the strokes must cover; it starts at 20dp and onMeasure enlarges it.
     */
    private float totalLength = DashCamUtils.dpToPx(20);

    public SlashView(Context context) {
        this(context,null);
    }

    public SlashView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SlashView(Context context, @Nullable AttributeSet attrs, int  defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void updateMarginStart(ConstraintLayout.LayoutParams layoutParams, ValueAnimator valueAnimator){
        layoutParams.setMarginStart((Integer) valueAnimator.getAnimatedValue());
        setLayoutParams(layoutParams);
    }

    private void updateWidth(int offset, ConstraintLayout.LayoutParams layoutParams, ValueAnimator valueAnimator) {
        int val = (Integer) valueAnimator.getAnimatedValue();
        // When the offset units reach past the centre, the start margin turns negative and the
        // width shrinks by that overhang: with centerOffset 500, unitGap 10 and offset 60 the
        // overhang is 100, so an animated 800 becomes 700.
        layoutParams.width = centerOffset < offset* unitGap? val - (Math.abs(centerOffset - offset* unitGap)):val;
        setLayoutParams(layoutParams);
    }

    /**
     * offset counts units before the centre where the band starts, and size counts units after it,
     * so the target width is (offset+size) units; with unitGap 10, offset 3 and size 5 the band
     * ends at margin centerOffset-30 and width 80.
     */
    public void animateSlash(int offset,int size){
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
        // Anchors the start to the parent (id 0) and clears the end constraint (-1), so the start
        // margin alone positions the view.
        layoutParams.startToStart =  0;
        layoutParams.endToEnd = -1;
        AnimatorSet animatorSet = new AnimatorSet();
        // Both animators start from the current width and margin, so each call continues from
        // wherever the last one left the band.
        ValueAnimator slashWidth = ValueAnimator.ofInt(layoutParams.width,(offset+size)* unitGap);
        ValueAnimator startAnimator = ValueAnimator.ofInt(layoutParams.getMarginStart(),centerOffset - offset* unitGap);
        startAnimator.addUpdateListener(animation -> updateMarginStart(layoutParams,animation));
        // Played together, so the width and the position change in step.
        animatorSet.playTogether(startAnimator,slashWidth);
        slashWidth.addUpdateListener(animation -> updateWidth(offset,layoutParams,animation));
        animatorSet.start();
    }

    void initPaint(){
        slashPaint.setColor(slashColor);
        slashPaint.setStrokeWidth(5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole view with the stroke colour before the strokes are drawn over it.
        canvas.drawColor(slashColor);
        // Draws one stroke per slashSpacing up to totalLength, each running from (i*spacing, 0)
        // down and left by slashHeight; a totalLength of 300px with a 30px spacing gives 10
        // strokes.
        for (int i = 1; i <= totalLength / slashSpacing; i++) {
            canvas.drawLine(i * slashSpacing, 0, (i * slashSpacing) - slashHeight, slashHeight, slashPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Keeps totalLength at least the measured width, then adds slashHeight, because each
        // stroke leans that far left and strokes begun beyond the right edge still reach back into
        // view.
        if (measureWidth > totalLength){
            totalLength = measureWidth;
        }
        totalLength += slashHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, centerOffset, top, right, bottom);
    }
}
