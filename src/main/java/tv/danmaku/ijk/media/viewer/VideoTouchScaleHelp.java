/*
 * Turns touch events on a video view into either pinch-zoom and pan of a TextureView transform, or
 * one-finger slides that seek, change screen brightness or change music volume. onTouchEvent
 * routes each event: the first extra finger going down sends events to the ScaleGestureDetector
 * until the last finger lifts, and otherwise the GestureDetector handles taps, down and scroll.
 * Pinch and pan both change the shared mMatrix, clamp it with checkMatrixBounds, read mScale from
 * its X scale entry and push it to the TextureView and HUD views; when a pinch ends, an animator
 * settles the matrix. Slides take volume and brightness baselines in onDown, pick one mode on the
 * first scroll, and the seek target found while sliding is applied on ACTION_UP.
 */
package tv.danmaku.ijk.media.viewer;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.AudioManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.utils.AppLogger;

import java.util.List;

import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;

/**
 * The host supplies views, playback state and callbacks through IVideoTouchHelp, and must pass
 * every MotionEvent to onTouchEvent; the constructor builds both detectors.
 */
public class VideoTouchScaleHelp {

    private final AudioManager mAudioManager;
    public static final String TAG = "VideoTouchScaleHelp";

    private final IVideoTouchHelp mVideoTouchHelp;

    /**
     * The Maximum value of scrolling the treatment
     * <p>
     * Prevent Scrolling Handling exceeds margins
     */
    private static final int HORIZONTAL_EDGE_NONE = -1;
    /**
     * checkMatrixBounds writes which horizontal edges of the zoomed frame sit against the view's
     * edges, and videoScaleScroll reads this to decide whether the parent may take over a drag.
     */
    private static final int HORIZONTAL_EDGE_LEFT = 0;
    private static final int HORIZONTAL_EDGE_RIGHT = 1;
    private static final int HORIZONTAL_EDGE_BOTH = 2;
    /**
     * Starts at BOTH, the value checkMatrixBounds also uses when the frame's width fits inside the
     * view.
     */
    private int mHorizontalScrollEdge = HORIZONTAL_EDGE_BOTH;
    /**
     * Vertical counterpart of the horizontal edge state, set by the same clamp.
     */
    private static final int VERTICAL_EDGE_NONE = -1;
    private static final int VERTICAL_EDGE_TOP = 0;
    private static final int VERTICAL_EDGE_BOTTOM = 1;
    private static final int VERTICAL_EDGE_BOTH = 2;
    private int mVerticalScrollEdge = VERTICAL_EDGE_BOTH;

    private final Context mContext;
    /**
     * Scratch array for Matrix.getValues; index 0 is MSCALE_X, read as the zoom because every
     * scale here is uniform.
     */
    private final float[] mMatrixValue = new float[9];
    /**
     * Reused by checkMatrixBounds on each move so the clamp allocates no new rect.
     */
    private final RectF displayRect = new RectF();

    /**
     * Copy of mMatrix's X scale, refreshed by onScaleMatrixUpdate; onScroll pans instead of
     * running slide gestures while it is above 1.
     */
    private float mScale = 1.0f;
    // Video scaling matrix
    private Matrix mMatrix = new Matrix();

    /**
     * Settle animation started when a pinch ends; startTransToAnimEnd cancels the running one
     * before it makes a new one.
     */
    private VideoScaleEndAnimator mScaleAnimator;


    private float offsetX = 20;

    /**
     * Off by default, so onDown and videoScroll skip slide gestures until
     * setTouchGestureEnable(true) is called.
     */
    private boolean mIsGestureEnabled = false;

    private boolean mCanSlide = true;

    /**
     * -1 means no pending seek; slideToChangePosition stores a target in milliseconds, seekVideo
     * uses it on ACTION_UP and ACTION_CANCEL drops it.
     */
    private int mSeekPosition = -1;

    /**
     * Per-gesture slide state, reset in onDown: the first scroll picks at most one of the three
     * modes and later scrolls keep it.
     */
    private boolean mFirstTouch = true;
    private boolean mChangePosition;
    private boolean mChangeVolume;
    private boolean mChangeBrightness;
    /**
     * Baselines taken in onDown; slide offsets are measured from the gesture's first event, so
     * each step adds the total offset to these values instead of adding up steps.
     */
    private float mBrightness;
    private int mStreamVolume;
    /**
     * When false, a horizontal first scroll picks no mode at all instead of seeking.
     */
    private boolean mCanChangePosition = true;


    public VideoTouchScaleHelp(Context context, IVideoTouchHelp videoTouchHelp) {
        this.mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        this.mVideoTouchHelp = videoTouchHelp;
        initTouchHandler();
    }


    private GestureDetector gestureDetector;

    private ScaleGestureDetector scaleGestureDetector;

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            // Without a host view the tap is swallowed and the host is not told.
            if (mVideoTouchHelp.getView() == null) {
                return true;
            }
            mVideoTouchHelp.onDoubleTap();
            return false;
        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            if (mVideoTouchHelp.getView() == null) {
                return true;
            }
            mVideoTouchHelp.onSingleTapConfirmed();
            return false;
        }


        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Baselines and flags are reset only while playback is active, gestures are on and the
            // touch is not at an edge as judged by PlayerUtils.isEdge; otherwise the earlier
            // values stay.
            Log.d(TAG, "onDown " + mIsGestureEnabled + " play " + mVideoTouchHelp.isPlaybackState());
            int orientation = mContext.getResources().getConfiguration().orientation;

            if (mVideoTouchHelp.isPlaybackState() && mIsGestureEnabled && !PlayerUtils.isEdge(mContext, e)) {
                mStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Activity activity = PlayerUtils.scanForActivity(mContext);
                if (activity != null) {
                    // screenBrightness may be -1, meaning the window follows the system setting;
                    // slideToChangeBrightness maps that to 0.5.
                    mBrightness = activity.getWindow().getAttributes().screenBrightness;
                } else {
                    mBrightness = 0;
                }
                mFirstTouch = true;
                mChangePosition = false;
                mChangeBrightness = false;
                mChangeVolume = false;
            }
            return true;
        }


        @Override
        public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /**
         * In the process of sliding
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d(TAG, "onScroll " + mIsScaleTouch + " " + mScale);
            // While zoomed in, every scroll pans the frame and never starts a seek, volume or
            // brightness slide.
            if (mScale > 1.0f) {
                return videoScaleScroll(e1, e2, distanceX, distanceY);
            }
            if (mVideoTouchHelp.getVideoView() != null) {
                return videoScroll(e1, e2, distanceX, distanceY);
            }
            return false;
        }

    }


    public class MyScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // A pinch acts only if onScaleBegin found a TextureView (mIsScaleTouch) and scaling
            // was turned on through setTouchScaleEnable.
            if (mIsScaleTouch && openScaleTouch) {
                mCurrentSpan = detector.getCurrentSpan();
                float centerX = detector.getFocusX();
                float centerY = detector.getFocusY();
                // The last focus and span advance only when the matrix changed, so the next ratio
                // is measured from the last applied step.
                if (processOnScale(detector)) {
                    mLastCenterX = centerX;
                    mLastCenterY = centerY;
                    mLastSpan = mCurrentSpan;
                }
            }
            // The detector's own factor is not used for zooming; processOnScale works out its
            // ratio from mCurrentSpan and mLastSpan, so this return value only changes what
            // getScaleFactor reports.
            return false;
        }

        @Override
        public boolean onScaleBegin(@NonNull ScaleGestureDetector detector) {
            Log.i(TAG, "xxx onScaleBegin: " + detector.getScaleFactor());
            View view = getTextureView();
            if (view != null) {
                mIsScaleTouch = true;
                if (mMatrix == null) {
                    mMatrix = new Matrix(view.getMatrix());
                    onScaleMatrixUpdate(mMatrix);
                }
                mVideoTouchHelp.onScaleStart(mScale);
            }
            // The first focus is the fixed anchor for zooming during the whole pinch, while pan
            // comes from how far the focus moves between events.
            mStartCenterX = detector.getFocusX();
            mStartCenterY = detector.getFocusY();
            float span = detector.getCurrentSpan();
            mLastCenterX = mStartCenterX;
            mLastCenterY = mStartCenterY;
            mLastSpan = span;
            // Returning true makes the detector keep sending onScale for this pinch.
            return true;
        }


        @Override
        public void onScaleEnd(@NonNull ScaleGestureDetector detector) {
            Log.i(TAG, "xxx onScaleEnd:   scaleFactor " + detector.getScaleFactor());
            // Settles only a pinch that onScaleBegin actually started, so a pinch without a
            // TextureView leaves the matrix alone.
            if (mIsScaleTouch) {
                mIsScaleTouch = false;
                doScaleEndAnim();
            }
        }
    }


    private void initTouchHandler() {
        gestureDetector = new GestureDetector(mContext, new MyGestureListener());
        // With long press off, a finger that rests before moving still produces onScroll instead
        // of ending the scroll sequence.
        gestureDetector.setIsLongpressEnabled(false);

        scaleGestureDetector = new ScaleGestureDetector(mContext, new MyScaleListener());

        // Quick scale off means double-tap-and-drag is not read as a zoom, which leaves double
        // taps to onDoubleTap.
        scaleGestureDetector.setQuickScaleEnabled(false);
    }

    // Accumulated value in the current movement
    private float mLastCenterX;
    private float mLastCenterY;

    /**
     * Finger distance at the last applied step; for example, a span going from 300 to 330 gives
     * processOnScale a ratio of 1.1.
     */
    private float mLastSpan;

    private float mCurrentSpan;


    public boolean isInScaleStatus() {
        // True during a pinch, or when the zoom differs from 1 by more than about 0.01.
        return isScaled(mScale) || mIsScaleTouch;
    }

    private boolean isScaled(float scale) {
        // The band absorbs float drift: 0.995 counts as unscaled and 1.02 as scaled, while 0 or
        // below counts as unscaled.
        return scale > 0 && scale <= 0.99f || scale >= 1.01f;
    }

    private void onScaleMatrixUpdate(Matrix matrix) {
        matrix.getValues(mMatrixValue);
        mScale = mMatrixValue[0];
        // A paused TextureView gets no new frames, so it is invalidated to show the new transform.
        if (!mVideoTouchHelp.isPlaying()) {
            View textureView = getTextureView();
            if (textureView != null) {
                textureView.invalidate();
            }
        }
    }

    private float mStartCenterX;
    private float mStartCenterY;


    private boolean mIsScaleTouch;

    private boolean openScaleTouch;


    /**
     * Steps: zoom about the start focus, pan by how far the focus moved since the last event,
     * clamp, refresh mScale, then push to the views; clamping before the push means the view never
     * shows an out-of-bounds frame.
     */
    boolean processOnScale(ScaleGestureDetector detector) {
        boolean move = false;
        float scaleRatio = mCurrentSpan / mLastSpan;
        if (mMatrix != null) {
            postScale(mMatrix, scaleRatio, mStartCenterX, mStartCenterY);
            mMatrix.postTranslate(detector.getFocusX() - mLastCenterX,
                    detector.getFocusY() - mLastCenterY);
            checkMatrixBounds();

            onScaleMatrixUpdate(mMatrix);

            TextureView view = getTextureView();
            if (view != null) {
                Matrix matrix = new Matrix(view.getMatrix());
                matrix.set(mMatrix);
                view.setTransform(matrix);
            }
            updateVideoHudViewsMatrix(mVideoTouchHelp.getVideoHudViews(), mMatrix);
            move = true;
            // The host hears the zoom only after clamping, so the value it gets is the one on
            // screen.
            mVideoTouchHelp.onScale(mScale);
            Log.i(TAG, "xxx processOnScale scaleRatio " + (int) (mScale * 100));
        }

        return move;
    }


    /**
     * Keeps the zoom in [1, 4] by trimming the ratio: at 3.5 a ratio of 1.2 would give 4.2, so the
     * ratio becomes 4/3.5 ≈ 1.143 and the zoom lands on 4; at the limit already, the 0.001
     * tolerance makes the ratio 1.
     */
    private void postScale(Matrix matrix, float scaleRatio, float mStartCenterX, float mStartCenterY) {
        matrix.getValues(mMatrixValue);
        // Keep the scale between 1 and 4 times.
        if (((scaleRatio < 1 && Math.abs(mMatrixValue[0] - 1f) < 0.001f) || (scaleRatio > 1 && Math.abs(mMatrixValue[0 /* MSCALE_X */] - 4f) < 0.001f))) {
            scaleRatio = 1;
        } else {
            if (scaleRatio < 1 && mMatrixValue[0] * scaleRatio < 1) {
                scaleRatio = 1 / mMatrixValue[0];
            } else if (scaleRatio > 1 && mMatrixValue[0] * scaleRatio > 4) {
                scaleRatio = 4 / mMatrixValue[0];
            }
        }
        matrix.postScale(scaleRatio, scaleRatio, mStartCenterX, mStartCenterY);
    }


    public void reset() {
        TextureView textureView = getTextureView();
        if (textureView == null) {
            return;
        }
        // Does nothing when not zoomed; setTranslate(0, 0) then replaces the whole matrix, leaving
        // it as identity.
        if (mMatrix != null && isScaled()) {
            Log.i(TAG, " reset textureView");
            mMatrix.setScale(1f, 1f, textureView.getWidth() / 2.0f, textureView.getHeight() / 2.0f);

            mMatrix.setTranslate(0, 0);
            mScale = 1.0f;
            Matrix matrix = new Matrix(textureView.getMatrix());
            matrix.set(mMatrix);
            textureView.setTransform(matrix);
            if (!mVideoTouchHelp.isPlaying()) {
                textureView.invalidate();
            }
            // HUD views are given mMatrix so their overlay goes back to unscaled along with the
            // video.
            if (null != mVideoTouchHelp.getVideoHudViews()) {
                for (VideoHudView videoHudView : mVideoTouchHelp.getVideoHudViews()) {
                    videoHudView.setScaleMatrix(mMatrix);
                }
            }
        }
    }

    /**
     * Returns true on every path so this view gets the whole gesture. Once canScaling is set,
     * later events go only to the scale detector until ACTION_UP, so taps and scrolls stop during
     * a pinch.
     */
    public boolean onTouchEvent(MotionEvent event) {
        View view = mVideoTouchHelp.getView();
        if (view == null) {
            return true;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return true;
        }
        // When the host forbids touch, the event is consumed and the parent still may not
        // intercept, but no gesture runs.
        if (!mVideoTouchHelp.canTouch()) {
            parent.requestDisallowInterceptTouchEvent(true);
            AppLogger.errorTag(TAG, " cant touch " + (event.getAction() & MotionEvent.ACTION_MASK));
            return true;
        }
        Log.d(TAG, " onTouchEvent " + (event.getAction() & MotionEvent.ACTION_MASK) + " " + event.getPointerCount());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Avoid receiving touch event from list view
                Log.d(TAG, " MotionEvent.ACTION_DOWN" + event.getPointerCount());
                // Set on every down so an enclosing scrolling parent does not take the gesture;
                // videoScaleScroll may hand it back later.
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP: {
                setMode = false;
                canScaling = false;
                // Ends the slide display first, then applies any pending seek target.
                onStopSlide();
                seekVideo();
                Log.d(TAG, " MotionEvent ACTION_UP ");
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                Log.d(TAG, " MotionEvent ACTION_POINTER_UP count " + event.getPointerCount());
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                // setMode is also set by onStartSlide, so adding a second finger during a slide
                // does not switch into pinch mode; ACTION_UP clears both flags.
                if (!setMode) {
                    setMode = true;
                    canScaling = true;
                }
                Log.d(TAG, " MotionEvent ACTION_POINTER_DOWN");
                break;
            case MotionEvent.ACTION_CANCEL:
                onStopSlide();
                // A cancelled drag drops its seek target so it is never applied.
                mSeekPosition = -1;
                Log.d(TAG, " MotionEvent ACTION_CANCEL ");
                break;
            default:
                break;
        }
        // Exactly one detector gets each event, chosen by canScaling.
        if (canScaling) {
            scaleGestureDetector.onTouchEvent(event);
        }
        if (!canScaling) {
            gestureDetector.onTouchEvent(event);
        }

        return true;
    }

    private boolean canScaling;


    public boolean isScaled() {
        return isScaled(mScale);
    }


    /**
     * Drag the scaled video
     */
    private boolean videoScaleScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Skipped during a pinch because processOnScale already pans by focus movement there.
        if (!mIsScaleTouch && mScale > 1) {
            if (mMatrix == null) {
                return false;
            }
            TextureView view = getTextureView();
            if (view == null) {
                return false;
            }
            mMatrix.getValues(mMatrixValue);
            mScale = mMatrixValue[0];

            // Scroll distances are previous minus current position, so negating them moves the
            // frame with the finger: moving right by 10 px gives distanceX -10 and a translation
            // of +10.
            mMatrix.postTranslate(-distanceX, -distanceY);
            checkMatrixBounds();

            onScaleMatrixUpdate(mMatrix);

            Matrix matrix = new Matrix(view.getMatrix());
            matrix.set(mMatrix);
            view.setTransform(matrix);
            ViewParent parent = view.getParent();
            // The parent may intercept when the frame is already against the edge in the drag
            // direction, e.g. edge LEFT and dragging right (distanceX <= -1), so an enclosing
            // pager or list can scroll; otherwise the drag stays here.
            if (mHorizontalScrollEdge == HORIZONTAL_EDGE_BOTH
                    || (mHorizontalScrollEdge == HORIZONTAL_EDGE_LEFT && distanceX <= -1)
                    || (mHorizontalScrollEdge == HORIZONTAL_EDGE_RIGHT && distanceX >= 1)
                    || mVerticalScrollEdge == VERTICAL_EDGE_TOP && distanceY <= -1
                    || mVerticalScrollEdge == VERTICAL_EDGE_BOTTOM && distanceY >= 1) {
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            } else {
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            updateVideoHudViewsMatrix(mVideoTouchHelp.getVideoHudViews(), mMatrix);
            return true;

        }
        return false;
    }

    private void updateVideoHudViewsMatrix(List<VideoHudView> videoHudViews, Matrix matrix) {
        if (null != videoHudViews && !videoHudViews.isEmpty()) {
            for (VideoHudView videoHudView : videoHudViews) {
                // Each HUD view gets its own new Matrix with the given values instead of sharing
                // mMatrix, which keeps changing.
                Matrix videoHudMatrix = new Matrix(videoHudView.getMatrix());
                videoHudMatrix.set(matrix);
                videoHudView.setScaleMatrix(videoHudMatrix);
            }
        }
    }


    /**
     * Slide video
     */
    private boolean videoScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        Log.d(TAG, "videoScroll e1 " + e1 + " e2 " + e2);

        int orientation = mContext.getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        // A scroll that fails any guard is consumed (returns true) without changing anything.
        if (!mIsGestureEnabled || !mCanSlide || isLocked() || !mVideoTouchHelp.isPlaybackState() || e1 == null || e2 == null || PlayerUtils.isEdge(mContext, e1)) {
            return true;
        }
        float mOldX = e1.getX(), mOldY = e1.getY();
        // x and y are the total offset since the gesture began, positive when the finger moves
        // left or up.
        float x = mOldX - e2.getX();
        float y = mOldY - e2.getY();
        Log.d(TAG, "videoScroll deltaX " + x + " deltaY " + y);

        Log.d(TAG, "videoScroll " + mFirstTouch + " mChangePosition " +
                mChangePosition + " mChangeBrightness  " + mChangeBrightness + " ChangeVolume " + mChangeVolume);

        // The first scroll picks the mode: horizontal-dominant and over 10 px seeks (e.g.
        // distanceX 12, distanceY 5); otherwise, in landscape only, vertical over 10 px picks
        // volume on the right half or brightness on the left. If no threshold is met, no mode is
        // set and the rest of the gesture does nothing.
        if (mFirstTouch) {
            mChangePosition = Math.abs(distanceX) >= Math.abs(distanceY) && Math.abs(distanceX) > 10;
            if (!mChangePosition) {
                int middle = PlayerUtils.getScreenWidth(mContext, true) / 2;
                if (isLandscape) {
                    boolean halfScreen = Math.abs(distanceY) > 10;
                    if (halfScreen) {
                        if (e2.getX() > middle) {
                            mChangeVolume = true;
                        } else {
                            mChangeBrightness = true;
                        }
                    }
                }
            }

            if (mChangePosition) {
                mChangePosition = mCanChangePosition;
            }

            if (mChangePosition || mChangeBrightness || mChangeVolume) {
                onStartSlide();
            }
            mFirstTouch = false;
        }

        if (mChangePosition) {
            slideToChangePosition(x);
        } else if (mChangeBrightness) {
            slideToChangeBrightness(y);
        } else if (mChangeVolume) {
            slideToChangeVolume(y);
        }
        return false;
    }


    public boolean isLocked() {
        // Returns false, so the lock check in videoScroll never blocks a slide here.
        return false;
    }

    private boolean setMode;

    // onStartSlide
    private void onStartSlide() {
        // Blocks a later second finger from starting a pinch until ACTION_UP.
        setMode = true;
        mVideoTouchHelp.getVideoView().onStartSlide();
    }

    // stopSlide
    private void onStopSlide() {
        mVideoTouchHelp.getVideoView().onStopSlide();
    }


    protected void slideToChangeBrightness(float y) {
        Activity activity = PlayerUtils.scanForActivity(mContext);
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int height = mVideoTouchHelp.getVideoView().getMeasuredHeight();
        // -1 means the window follows the system brightness, so 0.5 becomes the baseline.
        if (mBrightness == -1.0f) {
            mBrightness = 0.5f;
        }
        // A swipe over half the view height spans the full range: baseline 0.5, height 1000 and y
        // = 200 give 0.9, reported as 90, and the result is clamped to [0, 1].
        float brightness = mBrightness + 2 * y / height;
        if (brightness < 0) {
            brightness = 0f;
        }
        if (brightness > 1.0f) {
            brightness = 1.0f;
        }

        int brightnessPercentage = (int) (brightness * 100);
        // Change screen brightness
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);
        mVideoTouchHelp.getVideoView().onBrightnessChange(brightnessPercentage);
    }


    public void setTouchGestureEnable(boolean gestureEnable) {
        mIsGestureEnabled = gestureEnable;
    }

    public void setTouchScaleEnable(boolean scaleEnable) {
        openScaleTouch = scaleEnable;
    }

    /**
     * Slide changes Position
     */
    protected void slideToChangePosition(float deltaX) {
        int width = mVideoTouchHelp.getVideoView().getMeasuredWidth();
        int duration = mVideoTouchHelp.getVideoView().getDuration();
        int currentPosition = mVideoTouchHelp.getVideoView().getCurrentPosition();
        // A swipe across the full view width moves 110000 ms, and moving right seeks forward:
        // width 1000 and a 250 px move right give deltaX -250 and +27500 ms. Only the target is
        // stored here; the seek happens on ACTION_UP.
        int targetPosition = (int) ((-deltaX / width * 110000) + currentPosition);
        // Clamp to the valid range
        if (targetPosition > duration) {
            targetPosition = duration;
        }
        if (targetPosition < 0) {
            targetPosition = 0;
        }

        mVideoTouchHelp.getVideoView().onPositionChange(targetPosition, currentPosition, duration);
        mSeekPosition = targetPosition;
    }

    protected void slideToChangeVolume(float deltaY) {
        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A swipe over half the view height spans the full range: max 15, baseline 5, height 1000
        // and deltaY 100 give deltaV 0.2 and index 8, set as 8 and reported as 53 percent.
        float deltaV = deltaY * 2 / mVideoTouchHelp.getVideoView().getMeasuredHeight();
        float index = mStreamVolume + deltaV * streamMaxVolume;
        if (index > streamMaxVolume) {
            index = streamMaxVolume;
        }
        if (index < 0) {
            index = 0;
        }
        int v = (int) index;
        int vPercentage = (int) (index / streamMaxVolume * 100);
        // Flags 0 means no system volume panel or sound is shown; the host's onVolumeChange does
        // the feedback.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
        mVideoTouchHelp.getVideoView().onVolumeChange(vPercentage);
    }


    private void seekVideo() {
        // If playback is not active the target is kept instead of used.
        if (mSeekPosition >= 0 && mVideoTouchHelp.getVideoView() != null) {
            if (mVideoTouchHelp.isPlaybackState()) {
                mVideoTouchHelp.getVideoView().seekTo(mSeekPosition);
                mSeekPosition = -1;
            }
        }
    }


    private void doScaleEndAnim() {
        View view = getTextureView();
        if (view == null) {
            return;
        }
        Matrix endMatrix = new Matrix();
        Log.d(TAG, " xxx doScaleEndAnim " + mScale);
        RectF showRect = new RectF(0.0F, 0.0F, view.getWidth(), view.getHeight());
        // Zoom up to 1.1 snaps back to identity (a scale of 1 on a new matrix); above that the
        // zoom is kept and only the gaps are closed; zoom of 0 or less starts no animation.
        if (mScale > 0f && mScale <= 1.1f) {
            endMatrix.postScale(1.0f, 1.0f, showRect.right / 2.0F, showRect.bottom / 2.0F);
            startTransToAnimEnd(mMatrix, endMatrix);
        } else if (mScale > 1f) {
            float deltaX;
            float deltaY;
            RectF rect = new RectF(0.0F, 0.0F, view.getWidth(), view.getHeight());
            mMatrix.mapRect(rect);
            endMatrix.set(mMatrix);
            // For each axis the side with a gap is pulled back to the view edge, e.g. view width
            // 1000 with the mapped frame from 50 to 2050 gives deltaX -50.
            if (!(rect.left > showRect.left) && !(rect.right < showRect.right) &&
                    !(rect.top > showRect.top) && !(rect.bottom < showRect.bottom)) {
                deltaY = 0.0F;
                deltaX = 0.0F;
            } else {
                if (rect.left > showRect.left) {
                    deltaX = showRect.left - rect.left;
                } else if (rect.right < showRect.right) {
                    deltaX = showRect.right - rect.right;
                } else {
                    deltaX = 0.0F;
                }

                if (rect.top > showRect.top) {
                    deltaY = showRect.top - rect.top;
                } else if (rect.bottom < showRect.bottom) {
                    deltaY = showRect.bottom - rect.bottom;
                } else {
                    deltaY = 0.0F;
                }
            }
            endMatrix.postTranslate(deltaX, deltaY);
            startTransToAnimEnd(mMatrix, endMatrix);
        }
    }

    /**
     * A new settle replaces any running one. mMatrix becomes the target right after start, so a
     * pan during the animation starts from the settled position, while each frame still updates
     * mScale through updateMatrixToTexture.
     */
    private void startTransToAnimEnd(Matrix mMatrix, Matrix endMatrix) {
        if (null != mScaleAnimator) {
            mScaleAnimator.cancel();
            mScaleAnimator = null;
        }
        mScaleAnimator = new VideoScaleEndAnimator(mMatrix, endMatrix) {
            @Override
            protected void updateMatrixToView(Matrix matrix) {
                updateMatrixToTexture(matrix);
            }
        };
        mScaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationEnd(@NonNull Animator animation) {
                Log.d(TAG, "xxx onScaleEnd " + mScale);
                // The host gets the final zoom only when the animation completes, not when it is
                // cancelled.
                mVideoTouchHelp.onScaleEnd(mScale);
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animation) {

            }
        });
        mScaleAnimator.start();
        // The target matrix becomes the current one
        this.mMatrix = endMatrix;
    }

    /**
     * Per animation frame: moves the video and HUD views and refreshes mScale from the frame's
     * matrix.
     */
    private void updateMatrixToTexture(Matrix matrix) {
        TextureView view = getTextureView();
        if (view != null) {
            view.setTransform(matrix);
        }
        updateVideoHudViewsMatrix(mVideoTouchHelp.getVideoHudViews(), matrix);
        onScaleMatrixUpdate(matrix);
    }

    /**
     * Limit a picture to drag the range, to prevent scaling up after dragging the position outside the range of
     */
    private boolean checkMatrixBounds() {
        View view = getTextureView();
        if (view == null) {
            return false;
        }
        final RectF rect = displayRect;
        float width = view.getWidth();
        float height = view.getHeight();
        rect.set(0, 0, width, height);
        mMatrix.mapRect(rect);
        final float scaledHeight = rect.height();
        final float scaledWidth = rect.width();
        float deltaX = 0, deltaY = 0;
        // Determine vertical position
        if (scaledHeight <= height) {
            deltaY = (height - scaledHeight) / 2 - rect.top;
            mVerticalScrollEdge = VERTICAL_EDGE_BOTH;
        } else if (rect.top > 0) {
            mVerticalScrollEdge = VERTICAL_EDGE_TOP;
            deltaY = -rect.top;
        } else if (rect.bottom < height) {
            mVerticalScrollEdge = VERTICAL_EDGE_BOTTOM;
            deltaY = height - rect.bottom;
        } else {
            mVerticalScrollEdge = VERTICAL_EDGE_NONE;
        }
        // Horizontal handling
        if (scaledWidth <= width) {
            deltaX = (width - scaledWidth) / 2 - rect.left;
            mHorizontalScrollEdge = HORIZONTAL_EDGE_BOTH;
        } else if (rect.left > 0) {
            mHorizontalScrollEdge = HORIZONTAL_EDGE_LEFT;
            deltaX = -rect.left;
        } else if (rect.right < width) {
            deltaX = width - rect.right;
            mHorizontalScrollEdge = HORIZONTAL_EDGE_RIGHT;
        } else {
            mHorizontalScrollEdge = HORIZONTAL_EDGE_NONE;
        }
        // Calculate scrolling
        mMatrix.postTranslate(deltaX, deltaY);
        return true;
    }


    /**
     * Callbacks and state from the host; getView supplies the touch target, and only a TextureView
     * result allows zoom and pan.
     */
    public interface IVideoTouchHelp {

        // video view
        IjkVideoView getVideoView();

        List<VideoHudView> getVideoHudViews();

        View getView();

        boolean canTouch();

        void onDoubleTap();

        void onSingleTapConfirmed();

        void onScaleStart(float scale);

        void onScale(float scale);

        void onScaleEnd(float scale);

        boolean isPlaying();


        boolean isPlaybackState();

    }


    /**
     * Returns null when the host view is not a TextureView, which turns off zoom, pan, reset and
     * settling.
     */
    private TextureView getTextureView() {
        View view = mVideoTouchHelp.getView();
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        return null;
    }
}
