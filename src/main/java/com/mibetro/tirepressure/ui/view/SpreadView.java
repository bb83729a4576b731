package com.mibetro.tirepressure.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.tirepressure.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a filled center circle with up to three fading rings growing outward from it, and redraws
 * every `delay` ms while running.
 */
public class SpreadView extends View {
    private Paint centerPaint, spreadPaint;
    private float centerX, centerY;

    private boolean running;

    private int radius = 100;       //radius of the center circle
    private int distance = 5;       //growth of each spread circle per frame
    private int maxRadius = 80;     //spread of the newest circle at which another circle starts
    private int delay = 15;         //delay between frames in ms
    private float scale;
    private int viewSize;
    private List<Integer> radii = new ArrayList<>();
    private List<Integer> alphas = new ArrayList<>();

    public SpreadView(Context context) {
        this(context, null, 0);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        // Each ring is one entry at the same index in alphas and radii, so both lists must always
        // change together. Ring offsets are added to the center radius when drawn, so the first
        // ring starts at twice the center radius.
        alphas.add(125);
        radii.add(radius);
        invalidate();
    }

    /**
     * Clears the rings without invalidating, so they disappear only at the next draw.
     */
    public void stop() {
        running = false;
        alphas.clear();
        radii.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < radii.size(); i++) {
            int alpha = alphas.get(i);
            spreadPaint.setAlpha(alpha);
            int radius = radii.get(i);
            canvas.drawCircle(centerX, centerY, this.radius + radius, spreadPaint);
            // A ring stops growing once its offset reaches half the view size. Alpha falls with
            // the offset: in a 400 px view scale is 0.3125, so offset 200 gives 125 - 62.5 = 62.
            if (alpha > 0 && radius < viewSize / 2) {
                alpha = (int) (125 - radius * scale);
                // Clamping at 1 keeps `alpha > 0` true, so only the size limit ends growth.
                alphas.set(i, alpha > 0 ? alpha : 1);
                radii.set(i, radius + distance);
            }
        }
        if (radii.size() > 0 && alphas.size() > 0) {
            // A new ring starts once the newest passes maxRadius. New rings start at offset 0,
            // at the edge of the center circle.
            if (radii.get(radii.size() - 1) > maxRadius) {
                radii.add(0);
                alphas.add(125);
            }
            // Dropping the oldest at four keeps at most three rings.
            if (radii.size() >= 4) {
                alphas.remove(0);
                radii.remove(0);
            }
        }


        canvas.drawCircle(centerX, centerY, radius, centerPaint);
        if (running) postInvalidateDelayed(delay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width sets both sides and the height spec is ignored, so the view is always square.
        int size = getDefaultSize(0, widthMeasureSpec);
        setMeasuredDimension(size, size);
        viewSize = size;
        scale = 125 / (float) size;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpreadView, defStyleAttr, 0);
        // These are read with getInt, so they are plain pixel counts with no density scaling.
        radius = ta.getInt(R.styleable.SpreadView_spread_radius, radius);
        maxRadius = ta.getInt(R.styleable.SpreadView_spread_max_radius, maxRadius);
        int centerColor = ta.getColor(R.styleable.SpreadView_spread_center_color, ContextCompat.getColor(context, R.color.tp_colorAccent));
        int spreadColor = ta.getColor(R.styleable.SpreadView_spread_spread_color, ContextCompat.getColor(context, R.color.tp_colorAccent));
        distance = ta.getInt(R.styleable.SpreadView_spread_distance, distance);
        ta.recycle();

        centerPaint = new Paint();
        centerPaint.setColor(centerColor);
        centerPaint.setAntiAlias(true);
        spreadPaint = new Paint();
        spreadPaint.setAntiAlias(true);
        // setColor below replaces this alpha with the color's own; onDraw sets the alpha per ring
        // anyway.
        spreadPaint.setAlpha(255);
        spreadPaint.setColor(spreadColor);
    }
}
