/*
 * An abstract Android view that draws a frame-indexed overlay in step with a video player. Calling
 * play() measures the data's frame rate against the player's duration and starts an RxJava
 * interval on an io thread. Each tick advances mCurrentPosition, resyncs it from the player's
 * position once every videoFrames ticks, and posts a redraw. onDraw records the frame, size and
 * matrix in lastRenderedInfo, applies the optional scale matrix, and hands the frame index to the
 * subclass's draw. Layout helpers turn design-space dp values into pixels scaled to the measured
 * view size.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mibetro.midrive.base.utils.AppLogger;

import callback.Consumer2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import tv.danmaku.ijk.media.videoplayer.render.MeasureHelper;

/**
 * 视频HUD显示
 */

public abstract class VideoHudView extends View {

    private static final String TAG = "VideoHudView";

    protected Matrix mScaleMatrix;
    /**
     * Design reference size in pixels, which getRealWidth and getRealHeight divide by.
     * updateDesignBaseSizeByAspect switches the width between 694dp and 520dp.
     */
    protected int mDesignBaseWidth = dp2px(520);
    protected int mDesignBaseHeight = dp2px(390);
    /**
     * Extra factor applied to both scaled width and height. It stays 694/520 (about 1.335) unless
     * updateDesignBaseSizeByAspect finds a narrow view and sets it to 1.
     */
    protected float mDesignBaseWidthRadio = 694f / 520;
    protected FrameLayout mVideoView;
    protected CompositeDisposable mCompositeDisposable;
    /**
     * Handle of the running interval timer. pause, stop and destroy act only when it is non-null.
     */
    protected Disposable mIntervalDispsable;
    /**
     * Index of the HUD data entry to draw. The timer thread writes it, and onDraw reads it on the
     * UI thread.
     */
    protected int mCurrentPosition = 0;
    protected float videoFrames = 30;
    /**
     * Tick period in microseconds. At the default 30 frames it is 1000/30*1000 = 33333.
     */
    protected long mPlayInterval;
    /**
     * Lower bound for mPlayInterval, also in microseconds, so ticks never come faster than every
     * 1660 µs.
     */
    protected long mMinFPS;
    protected int mWidth;
    protected int mHeight;
    /**
     * Gates the tick body. While false, the timer keeps running but neither advances frames nor
     * redraws.
     */
    protected boolean isDrawing;
    private RenderedInfo lastRenderedInfo;
    /**
     * Snapshot of mScaleMatrix's nine values, taken in setScaleMatrix and recorded by onDraw.
     */
    protected final float[] mMatrixValue = new float[9];
    protected MeasureHelper mMeasureHelper;
    /**
     * Reused by the text helpers so that measuring text bounds allocates nothing per draw.
     */
    private final Rect mTempTextRect = new Rect();

    public VideoHudView(Context context) {
        this(context, null);
    }

    public VideoHudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoHudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The interval is derived from the default 30 frames here. play() recomputes it once
        // getVideoFrame has measured the real rate.
        mPlayInterval = (long) (1000 / videoFrames * 1000);
        mMinFPS = 1660L;
        lastRenderedInfo = new RenderedInfo();
        init();
    }

    private void init() {
        mMeasureHelper = new MeasureHelper();
        mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Records what this pass renders: frame index, size and scale/translate values.
        lastRenderedInfo.update(mCurrentPosition, mWidth, mHeight, mMatrixValue);
        // The matrix is concatenated before draw, so subclasses draw in unscaled view coordinates.
        applyScaleMatrix(canvas);
        draw(canvas, mCurrentPosition);
    }


    protected abstract void draw(Canvas canvas, int dataIndex);

    protected void applyScaleMatrix(Canvas canvas) {
        if (mScaleMatrix != null) {
            canvas.concat(mScaleMatrix);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppLogger.debugTag(TAG, "onAttachedToWindow");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AppLogger.debugTag(TAG, "onDetachedFromWindow");
    }

    /**
     * Stops the timer but keeps the current frame, then draws it once with drawing enabled.
     */
    public void pauseAndShow() {
        AppLogger.debugTag(TAG, "pause and show");
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed() && mIntervalDispsable != null) {
            mIntervalDispsable.dispose();
        }
        setVisibility(VISIBLE);
        isDrawing = true;
        postInvalidate();
    }

    public void play() {
        // Without data there is nothing to step through, so the view stays as it is and no timer
        // starts.
        if (getDataSize() == 0) {
            return;
        }
        // Must run before the interval is computed, because it may change videoFrames.
        getVideoFrame();
        AppLogger.debugTag(TAG, "play:" + getDataSize());
        setVisibility(VISIBLE);
        resetPlaybackState();

        isDrawing = true;
        if (mVideoView != null) {
            // Starts from the player's current position rather than frame 0.
            seekTo(getCurrentDuration());
        }
        // The int cast truncates. For example 25 frames gives 40000 and 60 frames gives 16666,
        // each still clamped below by mMinFPS.
        mPlayInterval = (int) (1000 / videoFrames * 1000);
        if (mPlayInterval < mMinFPS) {
            mPlayInterval = mMinFPS;
        }

        // Cancels any earlier timer so that two intervals never advance the position together.
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed() && mIntervalDispsable != null) {
            mIntervalDispsable.dispose();
        }

        mIntervalDispsable = Flowable.interval(mPlayInterval, TimeUnit.MICROSECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer2<Long>() {
            @Override
            public void accept(Long aLong) {
                if (isDrawing) {
                    // mCurrentPosition is an int and videoFrames a float, so this is true once
                    // every videoFrames ticks (frame 0, 30, 60 at 30 frames). Each time, the index
                    // is realigned to the player's clock to limit drift.
                    if (mCurrentPosition % videoFrames == 0 && mVideoView != null) {
                        seekTo(getCurrentDuration());
                    }
                    mCurrentPosition++;
                    //确保画面停留在最后一帧
                    if (getDataSize() - mCurrentPosition > 10) {
                        // The index keeps advancing, but redraws stop once 10 or fewer entries
                        // remain. The last drawn frame then stays on screen.
                        postInvalidate();
                    }
                }
            }
        });
        if (mCompositeDisposable != null) {
            mCompositeDisposable.remove(mIntervalDispsable);
        }
    }

    /**
     * Called by play() before drawing restarts, so subclasses can clear per-run state.
     */
    protected abstract void resetPlaybackState();

    public void pause() {
        AppLogger.debugTag(TAG, "pause");
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed() && mIntervalDispsable != null) {
            mIntervalDispsable.dispose();
        }
    }

    /**
     * Acts only if a timer was started. Within 5 entries of the end while drawing, it clamps to
     * the last index and keeps the view visible; otherwise it hides the view. Either way, drawing
     * state and position reset 200 ms later.
     */
    public void stop() {
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed() && mIntervalDispsable != null) {
            mIntervalDispsable.dispose();
            //确保画面停留在最后一帧
            if (mCurrentPosition > getDataSize() - 5 && isDrawing) {
                mCurrentPosition = getDataSize() - 1;
            } else {
                setVisibility(View.GONE);
            }
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    isDrawing = false;
                    mCurrentPosition = 0;
                    AppLogger.debugTag(TAG, "stop");
                }
            }, 200);
        }
    }

    /**
     * Like stop, this does nothing unless a timer handle exists. It then resets immediately and
     * calls onDestroyInternal.
     */
    public void destroy() {
        AppLogger.debugTag(TAG, "destroy");
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed() && mIntervalDispsable != null) {
            mIntervalDispsable.dispose();
            isDrawing = false;
            setVisibility(GONE);
            mCurrentPosition = 0;
            onDestroyInternal();
        }
    }

    protected void onDestroyInternal() {
    }

    public void seekTo(long time) {
        // Converts milliseconds to a frame index one below the target, because the next tick
        // increments before drawing. For example, 2000 ms at 30 frames gives 59, and the tick
        // makes it 60.
        mCurrentPosition = (int) (time * videoFrames / 1000) - 1;
        AppLogger.debugTag(TAG, "seekTo：" + mCurrentPosition);
    }

    /**
     * 设置播放器
     */
    public void setPlayer(FrameLayout videoView) {
        mVideoView = videoView;
    }

    /**
     * 获取数据大小
     */
    protected abstract int getDataSize();

    /**
     * Derives frames per second from the data count over the duration rounded to whole seconds.
     * For example, 1800 entries over 60200 ms gives 60 s and a rate of 30. A duration under 500
     * ms, or a result of 0, leaves videoFrames unchanged.
     */
    protected void getVideoFrame() {
        if (mVideoView == null || getDataSize() <= 0) {
            return;
        }
        float videoTimeSeconds = Math.round(getDuration() / 1000f);
        if (videoTimeSeconds > 0) {
            long frameRate = Math.round(getDataSize() / videoTimeSeconds);
            if (frameRate > 0) {
                videoFrames = frameRate;
            }
        }
        AppLogger.debugTag(TAG, "video frame rate:" + videoFrames + " data size:" + getDataSize() + " video duration:" + videoTimeSeconds);
    }


    protected void onMeasureSizeChanged() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureHelper sizes the view from the video size set by setHudSize.
        int[] v = mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(v[0], v[1]);
        boolean resize = false;
        // In portrait only a height change counts as a resize, in landscape only a width change.
        // With any other orientation, mWidth and mHeight are never updated.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            resize = mHeight != v[1];
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resize = mWidth != v[0];
        }
        if (resize) {
            mWidth = v[0];
            mHeight = v[1];
            onMeasureSizeChanged();
        }
    }


    /**
     * Right-aligns text: x is the scaled right margin subtracted from mWidth, minus the text's
     * bound width. marginTopDp becomes the baseline y, not the top of the glyphs.
     */
    protected void drawTextAlignRight(Canvas canvas, String text, int sizeDp, int marginRightDp, int marginTopDp, int color, Paint paint) {
        paint.setTextSize(getRealWidth(sp2px(sizeDp)));
        paint.getTextBounds(text, 0, text.length(), mTempTextRect);
        int x = mWidth - getRealWidth(dp2px(marginRightDp)) - mTempTextRect.width();
        paint.setColor(color);
        canvas.drawText(text, x, getRealHeight(dp2px(marginTopDp)), paint);
    }

    /**
     * gravityH END measures the margin from the right edge, and gravityV BOTTOM measures it from
     * the bottom edge. Other values measure from left and top.
     */
    protected void drawDrawable(Canvas canvas, Drawable drawable, int widthDp, int heightDp, int marginLeftDp, int marginTopDp, int gravityH, int gravityV) {
        int width = getRealWidth(dp2px(widthDp));
        int height = getRealHeight(dp2px(heightDp));
        int marginLeft = getRealWidth(dp2px(marginLeftDp));
        int marginTop = getRealHeight(dp2px(marginTopDp));
        int lx = marginLeft;
        int ty = marginTop;
        if (gravityH == Gravity.END) {
            lx = mWidth - width - marginLeft;
        }
        if (gravityV == Gravity.BOTTOM) {
            ty = mHeight - height - marginTop;
        }
        drawable.setBounds(lx, ty, lx + width, ty + height);
        drawable.draw(canvas);
    }

    /**
     * y is the bottom edge of the drawable, and width and height are already in pixels.
     */
    protected void drawDrawableHorizontalCenter(Canvas canvas, Drawable drawable, int y, int width, int height) {
        int x = (int) ((mWidth - width) * 0.5f);
        drawable.setBounds(x, y - height, x + width, y);
        drawable.draw(canvas);
    }

    /**
     * A view is treated as wide when its aspect is above 1.7. Wide views use a 694dp base width;
     * others use 520dp and a ratio of 1.
     */
    protected boolean updateDesignBaseSizeByAspect() {
        boolean wideScreen = isWideScreen();
        if (wideScreen) {
            mDesignBaseWidth = dp2px(694);
        } else {
            mDesignBaseWidthRadio = 1f;
            mDesignBaseWidth = dp2px(520);
        }
        return wideScreen;
    }

    public void setScaleMatrix(Matrix scaleMatrix) {
        mScaleMatrix = scaleMatrix;
        // scaleMatrix must be non-null, since its values are read straight away into mMatrixValue.
        mScaleMatrix.getValues(mMatrixValue);
        float sx = mMatrixValue[Matrix.MSCALE_X];
        float tx = mMatrixValue[Matrix.MTRANS_X];
        float ty = mMatrixValue[Matrix.MTRANS_Y];
        AppLogger.infoTag(TAG, "setScaleMatrix " + " " + tx + " y " + " " + sx + " " + mScaleMatrix);
        invalidate();
    }

    protected int getRealHeight(int orignal) {
        // The numerator is cast to int before the integer division. For example, mHeight 1080,
        // orignal 40, ratio 1 and base 780 give 43200/780 = 55.
        return (int) (mHeight * orignal * mDesignBaseWidthRadio) / mDesignBaseHeight;
    }

    protected int getRealWidth(int orignal) {
        // With density 2 in a wide view: mWidth 1920, orignal 40, ratio 1.3346 and base 1388 give
        // (int)102498 / 1388 = 73.
        return (int) (mWidth * orignal * mDesignBaseWidthRadio) / mDesignBaseWidth;
    }

    /**
     * 当前时长
     */
    protected long getCurrentDuration() {
        if (mVideoView == null) {
            return 0;
        }
        if (mVideoView instanceof IjkVideoView) {
            return ((IjkVideoView) mVideoView).getCurrentPosition();
        } else if (mVideoView instanceof VideoView) {
            return ((VideoView) mVideoView).getCurrentPosition();
        }
        return 0;
    }

    /**
     * 视频总时长
     */
    protected long getDuration() {
        if (mVideoView == null) {
            return 0;
        }
        if (mVideoView instanceof IjkVideoView) {
            return ((IjkVideoView) mVideoView).getDuration();
        } else if (mVideoView instanceof VideoView) {
            return ((VideoView) mVideoView).getDuration();
        }
        return 0;
    }

    protected boolean isWideScreen() {
        // For example, 1920x1080 gives 1.78, which is wide, while 1440x1080 gives 1.33. A zero
        // height is never wide.
        return mHeight > 0 && ((float) mWidth) / mHeight > 1.7f;
    }

    protected void drawTextCenter(Canvas canvas, Rect rect, String str, Paint paint) {
        paint.getTextBounds(str, 0, str.length(), mTempTextRect);
        // left plus width equals the bounds' right edge, so any leading bearing is included when
        // centring.
        int length = mTempTextRect.left + mTempTextRect.width();
        float x = rect.left + (rect.width() - length) / 2f;
        // The baseline sits half the text height below the rect's vertical centre. For example, a
        // rect from 0 to 100 with text 20 high gives y = 60.
        float y = rect.top + (rect.height() + mTempTextRect.height()) / 2f;
        canvas.drawText(str, x, y, paint);
    }

    protected void drawTextHorizontalCenter(Canvas canvas, Rect rect, String str, float offsetDpY, Paint paint) {
        float offsetY = getRealHeight(dp2px(offsetDpY));
        paint.getTextBounds(str, 0, str.length(), mTempTextRect);
        int length = mTempTextRect.left + mTempTextRect.width();
        float x = rect.left + (rect.width() - length) / 2f;
        // The text is vertically positioned at a scaled dp offset from the rect top rather than
        // centred in it.
        float y = rect.top + offsetY + mTempTextRect.height() / 2f;
        canvas.drawText(str, x, y, paint);
    }

    protected void drawTextHorizontalCenter(Canvas canvas, Rect rect, String str, float offsetDpY, float offsetDpX, Paint paint) {
        float offsetY = getRealHeight(dp2px(offsetDpY));
        float offsetX = getRealWidth(dp2px(offsetDpX));
        paint.getTextBounds(str, 0, str.length(), mTempTextRect);
        int length = mTempTextRect.left + mTempTextRect.width();
        // A positive offsetDpX shifts the text to the left of centre.
        float x = rect.left + (rect.width() - length) / 2f - offsetX;
        float y = rect.top + offsetY + mTempTextRect.height() / 2f;
        canvas.drawText(str, x, y, paint);
    }

    protected void drawIndicator(Canvas canvas, Rect rect, Drawable drawable) {
        // The 20dp square is scaled by width only, so it stays square and is centred in rect.
        int size = getRealWidth(dp2px(20));
        int l = (rect.right - rect.left - size) / 2;
        int v = (rect.bottom - rect.top - size) / 2;
        drawable.setBounds(rect.left + l, rect.top + v, rect.left + l + size, rect.top + v + size);
        drawable.draw(canvas);
    }

    protected void drawPivotBottomRotateDrawable(Canvas canvas, Drawable drawable, float rotate) {
        Rect rect = drawable.getBounds();
        float px = rect.right - rect.left;
        float cx = px * 0.5f;
        int count = canvas.save();
        // Pivots at the bottom centre of the current bounds. The save and restore keep the
        // rotation from affecting later drawing.
        canvas.rotate(rotate, rect.left + cx, rect.bottom);
        drawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    protected void drawPivotCenterRotateDrawable(Canvas canvas, Drawable drawable, float rotate) {
        Rect rect = drawable.getBounds();
        float px = rect.right - rect.left;
        float py = rect.bottom - rect.top;
        float cx = px * 0.5f;
        float cy = py * 0.5f;
        int count = canvas.save();
        // Pivots at the centre of the drawable's bounds.
        canvas.rotate(rotate, rect.left + cx, rect.top + cy);
        drawable.draw(canvas);
        canvas.restoreToCount(count);
    }

    public int dp2px(float dpVal) {
        // Uses system display metrics, not this view's context, and rounds to the nearest pixel.
        // For example, 20dp at density 2.75 gives (int)(55.5) = 55.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }

    public int px2dp(float pxVal) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxVal / scale + 0.5f);

    }

    public int sp2px(float spValue) {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 设置视频大小尺寸，用于自动计算比例
     */
    public void setHudSize(int width, int height) {
        // The new video size takes effect on the next measure pass, which requestLayout triggers.
        mMeasureHelper.setVideoSize(width, height);
        requestLayout();
    }

    /**
     * Stores the last rendered frame, size and matrix entries. Indices 0, 4, 2 and 5 are
     * Matrix.MSCALE_X, MSCALE_Y, MTRANS_X and MTRANS_Y.
     */
    public class RenderedInfo {
        private float scalex = 1f;
        private float scaley = 1f;
        private float transx = 0;
        private float transy = 0;
        private int width;
        private int frame;
        private int height;

        public boolean isSame(int frame, int width, int height, float[] m) {
            // Compares with exact float equality, so any change in scale or translation counts as
            // different.
            return this.frame == frame
                    && this.width == width
                    && this.height == height
                    && this.scalex == m[0]
                    && this.scaley == m[4]
                    && this.transx == m[2]
                    && this.transy == m[5];
        }

        public void update(int frame, int width, int height, float[] m) {
            this.frame = frame;
            this.width = width;
            this.height = height;
            this.scalex = m[0];
            this.scaley = m[4];
            this.transx = m[2];
            this.transy = m[5];
        }
    }
}
