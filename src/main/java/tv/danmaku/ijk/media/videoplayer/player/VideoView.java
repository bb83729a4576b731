/*
 * Drives one engine per play: start() runs the mobile-data check, builds the engine from its own
 * factory or the VideoViewManager config, adds a fresh TextureView and prepares the URL. Engine
 * callbacks then move mCurrentPlayState, and setPlayState pushes each change to the controller and
 * every state listener. Most controls act only while isInPlaybackState holds, so speed, mute, the
 * codec flag and the position are kept in fields that initPlayer and onPrepared apply to a new
 * engine. Full screen moves the inner container into the activity's decor view and back, and an
 * opened RsView overlay follows play, pause, seek and speed.
 */
package tv.danmaku.ijk.media.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.videoplayer.controller.StandardVideoController;
import tv.danmaku.ijk.media.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsView;

/**
 * A video player view: it plays a URL with an engine from the VideoViewManager's factory, draws
 * it on a TextureView, shows the controller over it, goes full screen in the activity's window,
 * and can show the clip's recorded data (RS) over the video.
 */
public class VideoView<P extends AbstractPlayer> extends FrameLayout implements AbstractPlayer.PlayerEventListener,
        TextureView.SurfaceTextureListener {

    /**
     * Play states sent through setPlayState; STATE_START_ABORT marks a start halted by the
     * mobile-data check, from which start() tries again.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;
    public static final int STATE_START_ABORT = 8;

    /**
     * Layout states sent through setPlayerState; startPrepare, startFullScreen and stopFullScreen
     * set the first two.
     */
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;
    public static final int PLAYER_TINY_SCREEN = 12;

    /**
     * Null until initPlayer and again after release.
     */
    protected P mMediaPlayer;
    protected PlayerFactory<P> mPlayerFactory;
    protected StandardVideoController mVideoController;
    /**
     * Black and filling the view; the insert indexes keep the render view lowest, the RsView just
     * above it and the controller on top. Full screen moves this container, not the VideoView
     * itself.
     */
    protected FrameLayout mPlayerContainer;
    protected TextureView mRenderView;
    protected RsView mRsView;
    protected String mUrl;
    /**
     * Position that onPrepared seeks to; kept by replay(false) and getCurrentPosition, zeroed by
     * replay(true), release and onCompletion.
     */
    protected long mCurrentPosition;
    protected int mCurrentPlayState = STATE_IDLE;
    protected int mCurrentPlayerState = PLAYER_NORMAL;
    protected boolean mIsFullScreen;
    protected boolean mIsMute;
    protected boolean mEnableMediaCodec;
    protected boolean mRsOpen;
    /**
     * Stored so onPrepared can apply it when the speed was set before the engine was ready.
     */
    protected float mSpeed = 1.0f;
    /**
     * Width and height of the last nonzero size report; getVideoSize returns this same array, so
     * callers see later updates.
     */
    protected int[] mVideoSize = {0, 0};
    /**
     * Wraps the TextureView's SurfaceTexture; the engine gets it when the texture becomes
     * available or in onPrepared, whichever comes later.
     */
    private Surface mSurface;
    private final List<OnStateChangeListener> mOnStateChangeListeners = new ArrayList<>();

    public VideoView(@NonNull Context context) {
        this(context, null);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayerContainer = new FrameLayout(getContext());
        mPlayerContainer.setBackgroundColor(0xff000000);
        addView(mPlayerContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    // ---- source and options

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setEnableMediaCodec(boolean enable) {
        mEnableMediaCodec = enable;
        if (mMediaPlayer != null) {
            mMediaPlayer.setEnableMediaCodec(enable);
        }
    }

    public void setPlayerFactory(PlayerFactory<P> playerFactory) {
        mPlayerFactory = playerFactory;
    }

    public void setVideoController(@Nullable StandardVideoController controller) {
        // The old controller is removed first, and the new one is linked back to this view before
        // it is added on top.
        if (mVideoController != null) {
            mPlayerContainer.removeView(mVideoController);
        }
        mVideoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            mPlayerContainer.addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    // ---- playback

    public void start() {
        // Idle or aborted starts go through the full build and prepare path; a prepared, paused or
        // buffering engine just resumes. Error and completed states do nothing here, so replay is
        // needed after them.
        if (isInIdleState() || mCurrentPlayState == STATE_START_ABORT) {
            startPlay();
        } else if (isInPlaybackState()) {
            startInPlaybackState();
        }
    }

    protected boolean startPlay() {
        // Returns false after an abort so callers know no engine was built.
        if (!isLocalDataSource() && !VideoViewManager.instance().playOnMobileNetwork()
                && PlayerUtils.getNetworkType(getContext()) == PlayerUtils.NETWORK_MOBILE) {
            // the controller's prepare view asks whether to go on with mobile data
            setPlayState(STATE_START_ABORT);
            return false;
        }
        // Order matters: startPrepare needs the engine, and the render view must exist to deliver
        // a surface.
        initPlayer();
        addDisplay();
        startPrepare(false);
        return true;
    }

    protected boolean isLocalDataSource() {
        if (mUrl == null) {
            return false;
        }
        // A plain path such as "/sdcard/a.mp4" has no scheme and counts as local; an http URL does
        // not, so it goes through the network check.
        Uri uri = Uri.parse(mUrl);
        return uri.getScheme() == null || "file".equals(uri.getScheme()) || "android.resource".equals(uri.getScheme());
    }

    /**
     * The config factory has a raw type, hence the unchecked assignment.
     */
    @SuppressWarnings("unchecked")
    protected void initPlayer() {
        if (mPlayerFactory == null) {
            // Cached in the field, so later plays reuse the same factory.
            mPlayerFactory = VideoViewManager.getConfig().mPlayerFactory;
        }
        mMediaPlayer = mPlayerFactory.createPlayer(getContext());
        mMediaPlayer.setPlayerEventListener(this);
        mMediaPlayer.initPlayer();
        // Applied after initPlayer so the engine exists and the options are written to it.
        mMediaPlayer.setEnableMediaCodec(mEnableMediaCodec);
        // Mute maps to volume 0 on both channels, otherwise 1.
        mMediaPlayer.setVolume(mIsMute ? 0 : 1, mIsMute ? 0 : 1);
    }

    protected void addDisplay() {
        // The old TextureView is dropped; the new one delivers its own surface through
        // onSurfaceTextureAvailable.
        if (mRenderView != null) {
            mPlayerContainer.removeView(mRenderView);
        }
        mRenderView = new TextureView(getContext());
        mRenderView.setSurfaceTextureListener(this);
        // Index 0 keeps video below the RsView and controller.
        mPlayerContainer.addView(mRenderView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    protected void startPrepare(boolean reset) {
        if (reset) {
            // A reused engine must be reset before a new data source, and the codec flag is
            // written to it again.
            mMediaPlayer.reset();
            mMediaPlayer.setEnableMediaCodec(mEnableMediaCodec);
        }
        // A null or empty URL ends in STATE_ERROR without touching the engine.
        if (mUrl == null || mUrl.isEmpty()) {
            setPlayState(STATE_ERROR);
            return;
        }
        mMediaPlayer.setDataSource(mUrl);
        mMediaPlayer.prepareAsync();
        setPlayState(STATE_PREPARING);
        // Keeps the layout state in step with full screen for listeners that joined during
        // preparation.
        setPlayerState(isFullScreen() ? PLAYER_FULL_SCREEN : PLAYER_NORMAL);
    }

    protected void startInPlaybackState() {
        mMediaPlayer.start();
        setPlayState(STATE_PLAYING);
        // The overlay only plays when it exists and has been opened.
        if (mRsView != null && mRsOpen) {
            mRsView.play();
        }
        setKeepScreenOn(true);
    }

    public void pause() {
        // Ignored unless the engine is actually playing, so a buffering or prepared engine is not
        // marked paused.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
            if (mRsView != null) {
                mRsView.pause();
            }
            setKeepScreenOn(false);
        }
    }

    public void resume() {
        if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
            startInPlaybackState();
        }
    }

    /**
     * Plays the current URL again; from the start when resetPosition.
     */
    public void replay(boolean resetPosition) {
        // With resetPosition false, the position is read from a live engine; after an error or
        // completion the stored value is kept, which is 0 after completion.
        if (resetPosition) {
            mCurrentPosition = 0;
        } else if (isInPlaybackState()) {
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
        }
        // No engine yet, for example after a mobile-data abort, so the full start path runs,
        // including the network check.
        if (mMediaPlayer == null) {
            startPlay();
            return;
        }
        // A fresh TextureView is added, then startPrepare(true) resets and prepares the existing
        // engine; onPrepared later seeks to mCurrentPosition.
        addDisplay();
        startPrepare(true);
    }

    public void release() {
        // Nothing to free while idle; an aborted start still goes through the null checks below.
        if (isInIdleState()) {
            return;
        }
        if (mMediaPlayer != null) {
            // The engine is released before its surface so it stops drawing into a released
            // surface.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mRenderView != null) {
            mPlayerContainer.removeView(mRenderView);
            mRenderView = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mRsView != null) {
            mRsView.stop();
        }
        setKeepScreenOn(false);
        // Zeroed so the next start plays from the beginning.
        mCurrentPosition = 0;
        setPlayState(STATE_IDLE);
    }

    public void seekTo(long pos) {
        // Seeks made while preparing, idle or after completion are dropped, and the overlay moves
        // together with the video.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(pos);
            if (mRsView != null) {
                mRsView.seekTo(pos);
            }
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            // Also caches the position, which a later prepare seeks to.
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            return mCurrentPosition;
        }
        return 0;
    }

    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    public int getBufferedPercentage() {
        // Only needs an engine, not a playback state, since IjkPlayer returns its stored
        // percentage.
        return mMediaPlayer != null ? mMediaPlayer.getBufferedPercentage() : 0;
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        // Outside playback only the field changes; onPrepared applies it, for example 1.5f set
        // while preparing.
        if (isInPlaybackState()) {
            mMediaPlayer.setSpeed(speed);
        }
        if (mRsView != null) {
            mRsView.setSpeed(speed);
        }
    }

    public float getSpeed() {
        // Outside playback the stored value is returned, 1.0f by default.
        return isInPlaybackState() ? mMediaPlayer.getSpeed() : mSpeed;
    }

    public void setMute(boolean isMute) {
        // Stored so initPlayer applies it to the next engine.
        mIsMute = isMute;
        if (mMediaPlayer != null) {
            float volume = isMute ? 0f : 1f;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public boolean isMute() {
        return mIsMute;
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    public int getCurrentPlayerState() {
        return mCurrentPlayerState;
    }

    public int[] getVideoSize() {
        return mVideoSize;
    }

    protected boolean isInIdleState() {
        return mCurrentPlayState == STATE_IDLE;
    }

    protected boolean isInPlaybackState() {
        // True only with an engine in PREPARED, PLAYING, PAUSED, BUFFERING or BUFFERED.
        return mMediaPlayer != null && mCurrentPlayState != STATE_ERROR && mCurrentPlayState != STATE_IDLE
                && mCurrentPlayState != STATE_PREPARING && mCurrentPlayState != STATE_START_ABORT
                && mCurrentPlayState != STATE_PLAYBACK_COMPLETED;
    }

    // ---- recorded data overlay

    /**
     * The clip's recorded data; null removes the overlay.
     */
    public void setRsData(@Nullable List<RsData> rsData) {
        // Null stops the overlay and removes it from the container.
        if (rsData == null) {
            if (mRsView != null) {
                mRsView.stop();
                mPlayerContainer.removeView(mRsView);
                mRsView = null;
            }
            return;
        }
        if (mRsView == null) {
            mRsView = new RsView(getContext());
            mRsView.setPlayer(this);
            // A new overlay starts hidden unless the overlay was already opened.
            mRsView.setVisibility(mRsOpen ? VISIBLE : GONE);
            // Inserted just above the render view, or at 0 when there is none; addDisplay then
            // inserts below it.
            int index = mRenderView != null ? mPlayerContainer.indexOfChild(mRenderView) + 1 : 0;
            mPlayerContainer.addView(mRsView, index, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mRsView.setRsData(rsData);
        // New data starts playing at once when the overlay is open and the video is playing.
        if (mRsOpen && isPlaying()) {
            mRsView.play();
        }
    }

    public void openRs() {
        mRsOpen = true;
        if (mRsView != null) {
            mRsView.setVisibility(VISIBLE);
            // Not playing: the overlay is shown with pauseAndShow instead of running.
            if (isPlaying()) {
                mRsView.play();
            } else {
                mRsView.pauseAndShow();
            }
        }
    }

    public void closeRs() {
        // The overlay and its data stay in place, so openRs can show them again.
        mRsOpen = false;
        if (mRsView != null) {
            mRsView.stop();
            mRsView.setVisibility(GONE);
        }
    }

    // ---- full screen

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    public void startFullScreen() {
        // No Activity behind the context, or already full screen, leaves everything unchanged.
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (mIsFullScreen || activity == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mIsFullScreen = true;
        // Hides the navigation and status bars; the sticky immersive flag lets them show briefly
        // on a swipe.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // The container must leave this view first, since a view can have only one parent.
        removeView(mPlayerContainer);
        decorView.addView(mPlayerContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    public void stopFullScreen() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (!mIsFullScreen || activity == null) {
            return;
        }
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mIsFullScreen = false;
        // Only the system UI flags and the container move back; no orientation is set here.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        decorView.removeView(mPlayerContainer);
        addView(mPlayerContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_NORMAL);
    }

    /**
     * @return whether the back press was used (the controller's, or leaving full screen)
     */
    public boolean onBackPressed() {
        // The controller gets the first chance to use the back press.
        if (mVideoController != null && mVideoController.onBackPressed()) {
            return true;
        }
        if (mIsFullScreen) {
            Activity activity = PlayerUtils.scanForActivity(getContext());
            if (activity != null) {
                // Leaving full screen by back also forces portrait before the container moves
                // back.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            stopFullScreen();
            return true;
        }
        return false;
    }

    // ---- engine events

    @Override
    public void onPrepared() {
        // PREPARED already counts as a playback state; STATE_PLAYING only comes with the
        // rendering-start info.
        setPlayState(STATE_PREPARED);
        // Resumes where replay(false) or getCurrentPosition left the position; 0 means start from
        // the beginning.
        if (mCurrentPosition > 0) {
            mMediaPlayer.seekTo(mCurrentPosition);
        }
        if (mSpeed != 1.0f) {
            mMediaPlayer.setSpeed(mSpeed);
        }
        // Attaches the surface if the texture became available before the engine existed.
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        mMediaPlayer.start();
        setKeepScreenOn(true);
    }

    @Override
    public void onInfo(int what, int extra) {
        switch (what) {
            // Buffering start and end map to their own states; other info codes are ignored.
            case AbstractPlayer.MEDIA_INFO_BUFFERING_START:
                setPlayState(STATE_BUFFERING);
                break;
            case AbstractPlayer.MEDIA_INFO_BUFFERING_END:
                setPlayState(STATE_BUFFERED);
                break;
            // The first rendered frame marks real playback and starts an opened overlay.
            case AbstractPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                setPlayState(STATE_PLAYING);
                if (mRsView != null && mRsOpen) {
                    mRsView.play();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompletion() {
        setKeepScreenOn(false);
        // Position is cleared so replay(false) after completion starts from 0.
        mCurrentPosition = 0;
        if (mRsView != null) {
            mRsView.stop();
        }
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public void onError() {
        setKeepScreenOn(false);
        // From ERROR start() does nothing; replay prepares the engine again.
        setPlayState(STATE_ERROR);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // IjkPlayer drops zero sizes, so only real dimensions arrive here.
        mVideoSize[0] = width;
        mVideoSize[1] = height;
        if (mRsView != null) {
            mRsView.setHudSize(width, height);
        }
    }

    // ---- render surface

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
        // When the engine is not yet created, onPrepared attaches this surface later.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surfaceTexture) {
    }

    // ---- states

    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mVideoController != null) {
            mVideoController.setPlayState(playState);
        }
        // Iterates a copy so a listener can add or remove listeners during the callback.
        for (OnStateChangeListener l : new ArrayList<>(mOnStateChangeListeners)) {
            l.onPlayStateChanged(playState);
        }
    }

    protected void setPlayerState(int playerState) {
        mCurrentPlayerState = playerState;
        if (mVideoController != null) {
            mVideoController.setPlayerState(playerState);
        }
        // Same copy rule as setPlayState.
        for (OnStateChangeListener l : new ArrayList<>(mOnStateChangeListeners)) {
            l.onPlayerStateChanged(playerState);
        }
    }

    /**
     * Makes listener the only state listener.
     */
    public void setOnStateChangeListener(@NonNull OnStateChangeListener listener) {
        mOnStateChangeListeners.clear();
        mOnStateChangeListeners.add(listener);
    }

    public void addOnStateChangeListener(@NonNull OnStateChangeListener listener) {
        mOnStateChangeListeners.add(listener);
    }

    public void removeOnStateChangeListener(@NonNull OnStateChangeListener listener) {
        mOnStateChangeListeners.remove(listener);
    }

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    /**
     * No-op adapter, so callers override only the callback they need.
     */
    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }
    }
}
