/*
 * Plays a path, a URI or a piped stream on an IjkMediaPlayer held in a FrameLayout. The caller
 * sets options and a source, and openVideo builds a fresh player, applies those options and
 * prepares it asynchronously. Two state fields split what the player is in (mCurrentState) from
 * what the caller asked for (mTargetState), so a start or seek requested before preparation is
 * replayed in onPrepared. The render child at index 0 gives its Surface to the player and sizes
 * itself through the shared MeasureHelper, which the prepared and size-change callbacks keep
 * updated. Overlay views are added on demand and follow start, pause and stop. VideoTouchScaleHelp
 * receives touches and calls back for taps, slides and scaling.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.model.AiplateData;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.PipedOutputStream;
import tv.danmaku.ijk.media.videoplayer.render.MeasureHelper;

/**
 * The ijkplayer video view of the device players and the local clip viewer: it plays a path, a
 * URL (file, HTTP, RTSP) or a piped stream on IjkMediaPlayer, draws it on a SurfaceView or
 * TextureView (child 0), keeps the video's aspect ratio, drives an IMediaController, shows the
 * recorded data (RsView, child 1) and plate overlays, and lets the picture be zoomed and panned
 * with VideoTouchScaleHelp.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl,
        VideoTouchScaleHelp.IVideoTouchHelp {
    private static final String TAG = "IjkVideoView";

    public static final int RENDER_NONE = 0;
    public static final int RENDER_SURFACE_VIEW = 1;
    public static final int RENDER_TEXTURE_VIEW = 2;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private IjkMediaPlayer mMediaPlayer;
    private Uri mUri;
    private IMediaDataSource mPipedSource;
    /**
     * mCurrentState is the player's actual state. mTargetState is the state last requested by
     * start, pause or restart, so a request made while preparing is carried out by onPrepared.
     */
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    /**
     * A seek position queued while not in a playback state and applied in onPrepared. setVideoPath
     * and a direct seek reset it to 0.
     */
    private int mSeekWhenPrepared;
    private int mCurrentRender = RENDER_TEXTURE_VIEW;
    private View mRenderView;
    private Surface mSurface;
    /**
     * True when the Surface was created here from a SurfaceTexture and must be released here. It
     * is false for a SurfaceView holder's surface, which the holder keeps.
     */
    private boolean mSurfaceOwned;
    private final MeasureHelper mMeasureHelper = new MeasureHelper();
    private double mDefaultRatio;
    /**
     * Kept so the speed can be reapplied to each new player once it is prepared.
     */
    private float mSpeed = 1.0f;

    /**
     * Options read only by openVideo, so changes take effect on the next open. The RTSP and
     * low-delay setters can only switch them on.
     */
    private boolean mMediacodecHevc;
    private boolean mRtsp;
    private boolean mRtspOverTcp;
    private boolean mCodecLowDelay;
    private boolean mMpegTsPipeInput;
    private String mAst;
    private String mVst;
    private long mMaxBufferSize;

    private IMediaController mMediaController;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IRenderViewMeasureListener mRenderViewMeasureListener;
    private IRsViewOpenListener mRsViewOpenListener;

    private RsView mRsView;
    private PlateView mPlateView;
    /**
     * Whether the data overlay has been opened, which is separate from whether it is currently
     * drawing. start and onInfo only play it while this is set.
     */
    private boolean mRsOpen;
    private VideoTouchScaleHelp mTouchHelp;

    public IjkVideoView(@NonNull Context context) {
        this(context, null);
    }

    public IjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchHelp = new VideoTouchScaleHelp(context, this);
        // Builds the default TextureView render child.
        setRender(mCurrentRender);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    // ---- render

    public void setRender(int render) {
        mCurrentRender = render;
        // Removing the old render child and releasing its surface first means the player is never
        // left pointing at a surface from a detached view.
        if (mRenderView != null) {
            removeView(mRenderView);
            mRenderView = null;
        }
        releaseSurface();
        // Each render view registers itself as its own surface callback. RENDER_NONE leaves no
        // render child and no surface.
        if (render == RENDER_SURFACE_VIEW) {
            RenderSurfaceView view = new RenderSurfaceView(getContext());
            view.getHolder().addCallback(view);
            mRenderView = view;
        } else if (render == RENDER_TEXTURE_VIEW) {
            RenderTextureView view = new RenderTextureView(getContext());
            view.setSurfaceTextureListener(view);
            mRenderView = view;
        }
        if (mRenderView != null) {
            // Index 0 keeps overlays above the picture. WRAP_CONTENT with CENTER lets the size
            // from doMeasure leave centred bars around the video.
            addView(mRenderView, 0, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
    }

    public int getCurrentRender() {
        return mCurrentRender;
    }

    public void setCurrentRender(int render) {
        setRender(render);
    }

    /**
     * Drops the current picture surface; the next one is made when the render view is shown again.
     */
    public void destroySurfaceTexture() {
        // It does this by rebuilding a render view of the same kind, which goes through
        // setRender's teardown of the old surface.
        setRender(mCurrentRender);
    }

    private void releaseSurface() {
        if (mSurface != null) {
            // The player is detached before the surface is released, and only a surface created
            // here is released.
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(null);
            }
            if (mSurfaceOwned) {
                mSurface.release();
            }
            mSurface = null;
        }
    }

    private void onSurfaceReady(Surface surface) {
        mSurface = surface;
        // Only the TextureView path calls this, and the wrapping Surface it made must be released
        // here later.
        mSurfaceOwned = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    public void setDefaultRatio(double ratio) {
        mDefaultRatio = ratio;
        // Until the player reports a real size, the measure helper is fed ratio*1000 by 1000 as a
        // placeholder. Example: 16/9 gives 1777x1000.
        if (ratio > 0 && (mMediaPlayer == null || mMediaPlayer.getVideoWidth() == 0)) {
            mMeasureHelper.setVideoSize((int) (ratio * 1000), 1000);
            requestRenderLayout();
        }
    }

    private void requestRenderLayout() {
        if (mRenderView != null) {
            mRenderView.requestLayout();
        }
    }

    private void onRenderMeasured(int width, int height) {
        if (mRenderViewMeasureListener != null) {
            mRenderViewMeasureListener.onMeasure(width, height);
        }
    }

    // ---- options

    public void enableMediacodechevc(boolean enable) {
        mMediacodecHevc = enable;
    }

    public void setAST(String ast) {
        mAst = ast;
    }

    public void setVST(String vst) {
        mVst = vst;
    }

    public void setMaxBufferSize(long maxBufferSize) {
        mMaxBufferSize = maxBufferSize;
    }

    public void setNativeLogLevel(int level) {
        // A static native call, so it affects the log level of every IjkMediaPlayer and not only
        // this view's player.
        IjkMediaPlayer.native_setLogLevel(level);
    }

    public void setRtsp() {
        mRtsp = true;
    }

    public void setRtspOverTcp() {
        mRtspOverTcp = true;
    }

    public void setCodecLowDelay() {
        mCodecLowDelay = true;
    }

    public void setMpegTsPipeInput(boolean enable) {
        mMpegTsPipeInput = enable;
    }

    public void setTouchScale(boolean enable) {
        mTouchHelp.setTouchScaleEnable(enable);
    }

    public void gestureEnable(boolean enable) {
        mTouchHelp.setTouchGestureEnable(enable);
    }

    public void resetScale() {
        mTouchHelp.reset();
    }

    // ---- source

    public void setVideoPath(String path) {
        mPipedSource = null;
        // An empty path clears the URI, which makes openVideo a no-op until another source is set.
        mUri = TextUtils.isEmpty(path) ? null : Uri.parse(path);
        mSeekWhenPrepared = 0;
    }

    /**
     * Plays what is written into the stream (e.g. a live MPEG-TS feed).
     */
    public void setPipedOutputStream(PipedOutputStream outputStream) {
        final InputStream in = outputStream.getInputStream();
        mPipedSource = new IMediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                // A zero-size read returns 0 without touching the stream. Otherwise each read
                // takes the next bytes in stream order, and the position argument is not used.
                return size == 0 ? 0 : in.read(buffer, offset, size);
            }

            @Override
            public long getSize() {
                // -1 reports an unknown length for the live stream.
                return -1;
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }

    public void setMediaController(@Nullable IMediaController controller) {
        // The old controller is hidden before being replaced. The new one is bound at once only if
        // a player already exists, and otherwise openVideo binds it.
        if (mMediaController != null) {
            mMediaController.hideControls();
        }
        mMediaController = controller;
        if (mMediaController != null && mMediaPlayer != null) {
            mMediaController.setMediaPlayer(this);
        }
    }

    /**
     * Makes a new player for the source and starts preparing it; start() before or after plays.
     */
    public void openVideo() {
        // Does nothing when neither a URI nor a piped stream is set.
        if (mUri == null && mPipedSource == null) {
            return;
        }
        // release(false) drops any previous player but keeps mTargetState, so a pending start (for
        // example from restart) survives the reopen.
        release(false);
        IjkMediaPlayer player = new IjkMediaPlayer();
        // The same 1/0 value turns on both the general and the HEVC mediacodec options.
        long codec = mMediacodecHevc ? 1 : 0;
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", codec);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", codec);
        // The transport and zero packet buffering are applied only after setRtsp. TCP is chosen
        // only if setRtspOverTcp was also called.
        if (mRtsp) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", mRtspOverTcp ? "tcp" : "udp");
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        }
        if (mCodecLowDelay) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "flags", "low_delay");
        }
        if (mMpegTsPipeInput) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "iformat", "mpegts");
        }
        if (mMaxBufferSize > 0) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", mMaxBufferSize);
        }
        if (!TextUtils.isEmpty(mAst)) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "ast", mAst);
        }
        if (!TextUtils.isEmpty(mVst)) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vst", mVst);
        }
        player.setOnPreparedListener(mPreparedListener);
        player.setOnVideoSizeChangedListener(mSizeChangedListener);
        player.setOnCompletionListener(mCompletionListener);
        player.setOnErrorListener(mErrorListener);
        player.setOnInfoListener(mInfoListener);
        // The field is set before prepareAsync because the prepared callback calls setSpeed
        // through mMediaPlayer.
        mMediaPlayer = player;
        try {
            // A piped stream takes precedence over the URI when both are set.
            if (mPipedSource != null) {
                player.setDataSource(mPipedSource);
            } else {
                player.setDataSource(getContext(), mUri, null);
            }
            // A surface that already exists is attached now. A surface created later is attached
            // by onSurfaceReady or surfaceCreated instead.
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
            mCurrentState = STATE_PREPARING;
            if (mMediaController != null) {
                mMediaController.setMediaPlayer(this);
            }
        } catch (IOException | IllegalStateException e) {
            // A failed open is sent through the same error callback as player errors, so the
            // caller's error listener and the controller both see it.
            AppLogger.errorTag(TAG, "unable to open " + mUri, e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // PREPARED counts as a playback state, which lets the queued seek and the start below
            // go through.
            mCurrentState = STATE_PREPARED;
            if (mp.getVideoWidth() > 0) {
                mMeasureHelper.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
                requestRenderLayout();
            }
            // The speed is reapplied because a new player starts at its default speed.
            if (mSpeed != 1.0f) {
                mMediaPlayer.setSpeed(mSpeed);
            }
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mMediaController != null) {
                mMediaController.onPlayerReady();
            }
            // The user's listener and the controller run first, and the queued seek is applied
            // before playback starts.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = (mp, width, height, sarNum, sarDen) -> {
        if (width > 0 && height > 0) {
            mMeasureHelper.setVideoSize(width, height);
            // The HUD overlays get the new frame size so their drawing matches the video's
            // coordinates.
            for (VideoHudView hud : getVideoHudViews()) {
                hud.setHudSize(width, height);
            }
            requestRenderLayout();
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // PLAYBACK_COMPLETED still counts as a playback state, so start or restart can play
            // again on the same player.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mRsView != null) {
                mRsView.stop();
            }
            if (mMediaController != null) {
                mMediaController.setPlaying(false);
                mMediaController.onPlayerStopped();
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            AppLogger.errorTag(TAG, "error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mMediaController != null) {
                mMediaController.onPlayerStopped();
            }
            // Returns true only when the caller's listener exists and reports the error as
            // handled.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // The data overlay starts with the first rendered frame, and only if it is open.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mRsView != null && mRsOpen) {
                mRsView.play();
            }
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener) {
        mRenderViewMeasureListener = listener;
    }

    public void setRsViewOpenListener(IRsViewOpenListener listener) {
        mRsViewOpenListener = listener;
    }

    // ---- playback

    @Override
    public void start() {
        // Before preparation only the target is recorded, and onPrepared then calls start again.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            if (mRsView != null && mRsOpen) {
                mRsView.play();
            }
            if (mPlateView != null) {
                mPlateView.play();
            }
            if (mMediaController != null) {
                mMediaController.setPlaying(true);
            }
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Only an actually playing player is paused, but the target is recorded either way, so a
        // start queued during preparation is cancelled.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            if (mRsView != null) {
                mRsView.pause();
            }
            if (mPlateView != null) {
                mPlateView.pause();
            }
            if (mMediaController != null) {
                mMediaController.setPlaying(false);
            }
        }
        mTargetState = STATE_PAUSED;
    }

    public void stopPlayback() {
        // Does nothing without a player. Otherwise both states return to idle, so nothing is
        // replayed.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
            if (mRsView != null) {
                mRsView.stop();
            }
            if (mMediaController != null) {
                mMediaController.onPlayerStopped();
            }
        }
    }

    /**
     * Releases the player; with clearTargetState a pending start is forgotten too.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            // reset before release. Unlike stopPlayback, overlays and the controller are not told.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    @Override
    public void restart() {
        // A prepared player is rewound and started. Otherwise the player is reopened with the
        // target set to playing, so onPrepared starts it.
        if (isInPlaybackState()) {
            seekTo(0);
            start();
        } else {
            mTargetState = STATE_PLAYING;
            openVideo();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
            // The HUD overlays are moved to the same position so their data stays in step with the
            // video.
            for (VideoHudView hud : getVideoHudViews()) {
                hud.seekTo(msec);
            }
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public int getCurrentPosition() {
        // Gives 0 position and -1 duration while there is no prepared player.
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    @Override
    public boolean isPlayStateComplete() {
        return mCurrentState == STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public boolean isPlayStateError() {
        return mCurrentState == STATE_ERROR;
    }

    @Override
    public int getBufferPercentage() {
        // Reports 100 whenever a player exists and 0 otherwise.
        return mMediaPlayer != null ? 100 : 0;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        // Seeking is offered only when setRtsp was not called.
        return !mRtsp;
    }

    @Override
    public boolean canSeekForward() {
        return !mRtsp;
    }

    @Override
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mMediaPlayer != null) {
            mMediaPlayer.setSpeed(speed);
        }
        if (mRsView != null) {
            mRsView.setSpeed(speed);
        }
    }

    @Override
    public float getSpeed() {
        return mMediaPlayer != null ? mMediaPlayer.getSpeed(mSpeed) : mSpeed;
    }

    private boolean isInPlaybackState() {
        // The playback states are PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED, and only with
        // a player present.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    // ---- overlays

    public void setRsData(@Nullable List<RsData> rsData) {
        // Null removes the data overlay entirely, and a later non-null call builds a new one.
        if (rsData == null) {
            if (mRsView != null) {
                mRsView.stop();
                removeView(mRsView);
                mRsView = null;
            }
            return;
        }
        if (mRsView == null) {
            mRsView = new RsView(getContext());
            mRsView.setPlayer(this);
            mRsView.setVisibility(mRsOpen ? VISIBLE : GONE);
            // Inserted at index 1, just above the render child, or at 0 when there is no child
            // (RENDER_NONE).
            addView(mRsView, Math.min(1, getChildCount()), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The size-change callback may already have fired, so a new overlay is given the
            // current video size here.
            if (mMediaPlayer != null && mMediaPlayer.getVideoWidth() > 0) {
                mRsView.setHudSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
            }
        }
        mRsView.setRsData(rsData);
        // New data starts drawing at once only if the overlay is open and the video is playing.
        if (mRsOpen && isPlaying()) {
            mRsView.play();
        }
    }

    @Override
    public void openRs() {
        mRsOpen = true;
        if (mRsView != null) {
            mRsView.setVisibility(VISIBLE);
            // While not playing, the overlay is shown paused instead of animating.
            if (isPlaying()) {
                mRsView.play();
            } else {
                mRsView.pauseAndShow();
            }
        }
        if (mRsViewOpenListener != null) {
            mRsViewOpenListener.update(true);
        }
    }

    /**
     * Stops drawing the data overlay (it stays open for the next start).
     */
    @Override
    public void stopRs() {
        if (mRsView != null) {
            mRsView.stop();
        }
    }

    public void closeRs() {
        mRsOpen = false;
        if (mRsView != null) {
            mRsView.stop();
            mRsView.setVisibility(GONE);
        }
        if (mRsViewOpenListener != null) {
            mRsViewOpenListener.update(false);
        }
    }

    @Override
    public boolean isRsPlay() {
        // True only if the overlay is open, exists and is visible.
        return mRsOpen && mRsView != null && mRsView.getVisibility() == VISIBLE;
    }

    public void setPlateData(AiplateData data, String tips) {
        if (mPlateView == null) {
            mPlateView = new PlateView(getContext());
            mPlateView.setPlayer(this);
            // Added with no index, so it sits above every child already present, the data overlay
            // included.
            addView(mPlateView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (mMediaPlayer != null && mMediaPlayer.getVideoWidth() > 0) {
                mPlateView.setHudSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
            }
        }
        mPlateView.setPlateData(data);
        mPlateView.setPlateTips(tips);
        if (isPlaying()) {
            mPlateView.play();
        }
    }

    // ---- touch (VideoTouchScaleHelp)

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch helper gets each event first, and the FrameLayout handles it only if the
        // helper does not.
        return mTouchHelp.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public IjkVideoView getVideoView() {
        return this;
    }

    @Override
    public List<VideoHudView> getVideoHudViews() {
        // A new list is built on each call, with the data overlay first and then the plate
        // overlay, and only those that exist.
        List<VideoHudView> list = new ArrayList<>();
        if (mRsView != null) {
            list.add(mRsView);
        }
        if (mPlateView != null) {
            list.add(mPlateView);
        }
        return list;
    }

    @Override
    public View getView() {
        // The picture view that is scaled and panned, or null with RENDER_NONE.
        return mRenderView;
    }

    @Override
    public boolean canTouch() {
        // Touch gestures act only once a player is prepared.
        return isInPlaybackState();
    }

    @Override
    public void onDoubleTap() {
        // A double tap toggles between playing and paused.
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public void onSingleTapConfirmed() {
        if (mMediaController == null) {
            return;
        }
        if (mMediaController.isShowing()) {
            // A single tap toggles the controller.
            mMediaController.hide2();
        } else {
            mMediaController.show2();
        }
    }

    @Override
    public void onScaleStart(float scale) {
    }

    @Override
    public void onScale(float scale) {
    }

    @Override
    public void onScaleEnd(float scale) {
        AppLogger.debugTag(TAG, "scale " + scale);
    }

    @Override
    public boolean isPlaybackState() {
        return isInPlaybackState();
    }

    /**
     * Slide gesture feedback (VideoTouchScaleHelp): the controls stay up while sliding.
     */
    public void onStartSlide() {
        // The controller is shown while a slide is in progress, and its progress updates are
        // restarted once the slide ends.
        if (mMediaController != null) {
            mMediaController.show2();
        }
    }

    public void onStopSlide() {
        if (mMediaController != null) {
            mMediaController.startUpdate();
        }
    }

    public void onBrightnessChange(int percent) {
    }

    public void onVolumeChange(int percent) {
    }

    public void onPositionChange(int targetPosition, int currentPosition, int duration) {
        // The controller's bar shows the slide target, and only when a positive duration is known.
        if (mMediaController != null && duration > 0) {
            mMediaController.setProgress(targetPosition, duration, getBufferPercentage());
        }
    }

    // ---- render views

    private class RenderTextureView extends TextureView implements TextureView.SurfaceTextureListener {
        RenderTextureView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Sizes itself from the shared measure helper and reports the result to the measure
            // listener.
            int[] size = mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(size[0], size[1]);
            onRenderMeasured(size[0], size[1]);
        }

        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            // A new Surface is wrapped around the texture, and onSurfaceReady marks it as owned
            // here.
            onSurfaceReady(new Surface(surface));
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
            // Only the current render child releases the surface, because a child already replaced
            // by setRender had its surface released there.
            if (mRenderView == this) {
                releaseSurface();
            }
            // Returning true lets the framework release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
        }
    }

    private class RenderSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
        RenderSurfaceView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int[] size = mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(size[0], size[1]);
            onRenderMeasured(size[0], size[1]);
        }

        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            // The holder's surface is recorded but marked as not owned, and the player is bound
            // through setDisplay.
            mSurface = holder.getSurface();
            mSurfaceOwned = false;
            if (mMediaPlayer != null) {
                mMediaPlayer.setDisplay(holder);
            }
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
            // A child already replaced by setRender was released there, so only the current child
            // clears the surface and the player's display.
            if (mRenderView == this) {
                mSurface = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(null);
                }
            }
        }
    }
}
