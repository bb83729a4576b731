/*
 * Overlay view that draws license-plate labels above detected car boxes for the current frame
 * index, plus an optional tips string at the top left. setPlateData copies each frame's car list
 * into mFrameCarMap, keyed by frame position. draw looks up that index and draws up to
 * mMaxPlateCount cars. Car box coordinates are multiplied by mWidth and mHeight, so they act as
 * fractions of the view size. Sizes in dp and sp pass through getRealWidth and getRealHeight from
 * VideoHudView, and drawPlate lets a caller paint onto its own canvas.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.AiplateData;
import com.mibetro.midrive.viewer.R;

import java.util.ArrayList;
import java.util.List;

public class PlateView extends VideoHudView {

    private AiplateData mPlateData;
    /**
     * Upper limit on the number of cars drawn for one frame.
     */
    private int mMaxPlateCount = 5;
    private String mPlateTips;

    /**
     * Key is the frame's position in the frames list. Each value is a new ArrayList, so the map
     * never shares list objects with mPlateData.
     */
    private final SparseArray<List<AiplateData.AiPlateFrame.Car>> mFrameCarMap = new SparseArray<>();

    private static final int CAR_STROKE_COLOR = 0xFFFF2F2F;

    private static final int PLATE_TEXT_SHADOW_COLOR = 0x9E00E1FF;
    private final Paint mCarStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPlateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPlateTipsTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();
    /**
     * Share of the plate background height treated as the text area when placing the baseline.
     */
    private static final float PLATE_MAIN_FRAME_HEIGHT_RATIO = 0.83761865f;
    private Drawable mPlateBgPortrait;

    public PlateView(Context context) {
        this(context, null);
    }

    public PlateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPlateBgPortrait = ResourcesCompat.getDrawable(getResources(), R.drawable.midrive_media_plate_portrait_bg, null);
        mCarStrokePaint.setStyle(Paint.Style.STROKE);
        mCarStrokePaint.setColor(CAR_STROKE_COLOR);
        mCarStrokePaint.setStrokeWidth(dp2px(1));

        mPlateTextPaint.setStyle(Paint.Style.FILL);
        mPlateTextPaint.setColor(Color.WHITE);
        mPlateTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPlateTextPaint.setTextAlign(Paint.Align.CENTER);
        // Blur radius 4 with no offset, giving a glow around the plate text.
        mPlateTextPaint.setShadowLayer(4.0f, 0.0f, 0.0f, PLATE_TEXT_SHADOW_COLOR);

        mPlateTipsTextPaint.setStyle(Paint.Style.FILL);
        mPlateTipsTextPaint.setColor(Color.WHITE);
        mPlateTipsTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    void adapterSize() {
        updateDesignBaseSizeByAspect();
    }

    @Override
    protected void draw(final Canvas canvas, int index) {
        drawPlateTips(canvas);
        final List<AiplateData.AiPlateFrame.Car> data = mFrameCarMap.get(index);
        if (null == data || data.isEmpty()) {
            return;
        }
        // Walks from the last car toward the first. With 7 cars and a limit of 5, indices 6 down
        // to 2 are drawn.
        for (int i = data.size() - 1, count = 0; i >= 0 && count < mMaxPlateCount; ++count, --i) {
            final AiplateData.AiPlateFrame.Car car = data.get(i);
            drawCar(canvas, car);
        }
    }

    /**
     * If the view has not been measured yet, it adopts the given size and recomputes the scale. A
     * position beyond the frame count draws nothing.
     */
    public void drawPlate(int currentPosition, Canvas canvas, int width, int heigth) {
        if (mWidth <= 0 || mHeight <= 0) {
            mWidth = width;
            mHeight = heigth;
            adapterSize();
        }
        if (currentPosition >= getDataSize()) {
            return;
        }
        mCurrentPosition = currentPosition;
        drawPlateTips(canvas);
        draw(canvas, currentPosition);
    }

    private void drawPlateTips(Canvas canvas) {
        if (TextUtils.isEmpty(mPlateTips)) {
            return;
        }
        // Draws the text twice: first a 2dp stroke in black at alpha 50 out of 255 as an outline,
        // then white fill on top. The paint is left in fill mode and white afterward.
        mPlateTipsTextPaint.setStyle(Paint.Style.STROKE);
        mPlateTipsTextPaint.setStrokeWidth(dp2px(2));
        mPlateTipsTextPaint.setColor(Color.argb(50, 0, 0, 0));
        setPaintTextSize(mPlateTipsTextPaint, getRealWidth(sp2px(10)));
        float dx = getRealWidth(dp2px(4));
        Paint.FontMetrics fontMetrics = mPlateTipsTextPaint.getFontMetrics();
        // fontMetrics.top is negative, so the top of the text sits 4dp below the top edge of the
        // view.
        float baseline = getRealHeight(dp2px(4)) - fontMetrics.top;
        canvas.drawText(mPlateTips, dx, baseline, mPlateTipsTextPaint);
        mPlateTipsTextPaint.setStyle(Paint.Style.FILL);
        mPlateTipsTextPaint.setColor(Color.WHITE);
        canvas.drawText(mPlateTips, dx, baseline, mPlateTipsTextPaint);
    }

    /**
     * Returns the width that keeps the drawable's aspect ratio at the given height. Example: an
     * intrinsic size of 200x66 at height 33 gives 100. Without a drawable, or with a non-positive
     * intrinsic size, it returns the height.
     */
    private float getPlateBgMinWidth(Drawable bg, float height) {
        if (bg == null) {
            return height;
        }
        int width = bg.getIntrinsicWidth();
        int h = bg.getIntrinsicHeight();
        if (width <= 0 || h <= 0) {
            return height;
        }
        return height * width / h;
    }

    private void drawCar(final Canvas canvas, final AiplateData.AiPlateFrame.Car car) {
        if (null == car || !car.isValid()) {
            return;
        }
        final AiplateData.AiPlateFrame.CarBox carBox = car.getCar_box();
        if (null == carBox) {
            return;
        }
        float left = processX(carBox.getLeft());
        float right = processX(carBox.getRight());
        float top = processY(carBox.getTop());
        float bottom = processY(carBox.getBottom());
        // Skips boxes with zero size or inverted edges.
        if (right <= left || bottom <= top) {
            return;
        }
        final BaseApplication application = BaseApplication.fromContext(BaseApplication.getAppContext());
        // The red outline of the car box is drawn only while debug logging is on.
        if (application.isDebugLogging()) {
            mRectF.set(left, top, right, bottom);
            setPaintStrokeWidth(mCarStrokePaint, getRealWidth(dp2px(1)));
            canvas.drawRect(mRectF, mCarStrokePaint);
        }
        final String plateNumber = car.getPlate_number();
        if (TextUtils.isEmpty(plateNumber)) {
            return;
        }
        setPaintTextSize(mPlateTextPaint, getRealWidth(sp2px(14)));
        float plateT = mPlateTextPaint.measureText(plateNumber);
        // Text width plus 8dp of padding on each side, but never narrower than the background at
        // plate height.
        float plateW = Math.max(plateT + getRealWidth(dp2px(8)) * 2, getPlateBgMinWidth(mPlateBgPortrait, getRealHeight(dp2px(33))));
        float plateH = getRealHeight(dp2px(33));
        float centerX = (left + right) / 2.0f;
        left = centerX - plateW / 2;
        right = centerX + plateW / 2;
        // The plate is centered over the car and sits 2dp above the car's top edge.
        top = top - plateH - getRealHeight(dp2px(2));
        bottom = top + plateH;
        // Shifts the plate back inside the view while keeping its size. Example: with a view width
        // of 1000, a plate spanning 950 to 1050 moves to 900 to 1000. A plate wider than the view
        // is cut at 0 on the left.
        if (left < 0) {
            right -= left;
            left = 0;
        }
        if (right > mWidth) {
            float offset = right - mWidth;
            right -= offset;
            left -= offset;
            if (left < 0) {
                left = 0;
            }
        }
        // A car near the top edge pushes the plate down to 0, where it overlaps the car box.
        if (top < 0) {
            bottom -= top;
            top = 0;
        }
        if (bottom > mHeight) {
            float offset = bottom - mHeight;
            bottom -= offset;
            top -= offset;
            if (top < 0) {
                top = 0;
            }
        }
        // The text is centered 1dp left of the plate's midline.
        float cx = (left + right) * 0.5f - getRealWidth(dp2px(1));
        if (null != mPlateBgPortrait) {
            mPlateBgPortrait.setBounds(Math.round(left), Math.round(top), Math.round(right), Math.round(bottom));
            mPlateBgPortrait.draw(canvas);
        }

        Paint.FontMetrics fontMetrics = mPlateTextPaint.getFontMetrics();
        // offset is the height of the text area minus the text height, meaning the free space
        // there.
        float baseline = plateH * PLATE_MAIN_FRAME_HEIGHT_RATIO - fontMetrics.bottom;
        float offset = baseline + fontMetrics.top;

        // Puts the text top at half the free space, which centers the text in the upper share of
        // the plate, then lowers it 1dp.
        float y = top + offset / 2.0f - fontMetrics.top + getRealHeight(dp2px(1));
        canvas.drawText(plateNumber, cx, y, mPlateTextPaint);
    }

    /**
     * Changes the paint only when the value differs.
     */
    private void setPaintStrokeWidth(Paint paint, float strokeWidth) {
        if (paint.getStrokeWidth() != strokeWidth) {
            paint.setStrokeWidth(strokeWidth);
        }
    }

    private void setPaintTextSize(Paint paint, float textSize) {
        if (paint.getTextSize() != textSize) {
            paint.setTextSize(textSize);
        }
    }

    private float processX(final float x) {
        return x * mWidth;
    }

    private float processY(final float y) {
        return y * mHeight;
    }

    @Override
    protected void onMeasureSizeChanged() {
        adapterSize();
    }

    @Override
    protected void resetPlaybackState() {

    }

    public AiplateData getPlateData() {
        return mPlateData;
    }

    public String getPlateTips() {
        return mPlateTips;
    }

    /**
     * Rebuilds only when a different object is passed, so changes made inside the same object are
     * not picked up. Redraw is requested only while isDrawing is set.
     */
    public void setPlateData(final AiplateData plateData) {
        if (plateData != mPlateData) {
            this.mPlateData = plateData;
            rebuildFrameCarMap();
            if (isDrawing) {
                postInvalidate();
            }
        }
    }

    /**
     * Does not request a redraw; the new text appears on the next draw.
     */
    public void setPlateTips(String plateTips) {
        mPlateTips = plateTips;
    }

    private void rebuildFrameCarMap() {
        mFrameCarMap.clear();
        if (null == mPlateData || mPlateData.getFrames() == null) {
            return;
        }
        final List<AiplateData.AiPlateFrame> frames = mPlateData.getFrames();
        for (int i = 0; i < frames.size(); ++i) {
            final AiplateData.AiPlateFrame plateFrame = frames.get(i);
            final List<AiplateData.AiPlateFrame.Car> sourceCars = plateFrame.getCars();
            final List<AiplateData.AiPlateFrame.Car> targetCars = new ArrayList<>();
            // A frame with a null car list still gets an empty list, so indices stay in line with
            // the frames.
            if (null != sourceCars) {
                targetCars.addAll(sourceCars);
            }
            mFrameCarMap.put(i, targetCars);
        }
    }

    @Override
    protected int getDataSize() {
        if (null == mPlateData || mPlateData.getFrames() == null) {
            return 0;
        }
        return mPlateData.getFrames().size();
    }
}
