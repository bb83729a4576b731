/*
 * Plays a media path through LibVLC inside a SurfaceView, gives an attached media controller play,
 * pause and seek control, and forwards player events to a client listener. A client first calls
 * setVideoURI to build the LibVLC options, optionally sets a controller and a listener, then calls
 * openVideo. openVideo tears down any earlier player, creates a new LibVLC and MediaPlayer,
 * attaches this view as the video output and starts playback. mCurrentState holds what the player
 * last reported and mTargetState holds what the caller last asked for; MyPlayerListener events and
 * the public control methods both write them. Video layout callbacks feed setSize, and teardown
 * stops and releases the native objects on a background thread while clearing the fields at once.
 */
package org.videolan.libvlc.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VlcVideoViewer extends SurfaceView implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, MediaController.MediaPlayerControl {
    private static String TAG = "VlcVideoViewer";
    /**
     * State codes. isInPlaybackState treats ERROR, IDLE and PREPARING as not playable. openVideo
     * sets PREPARING, player events set PLAYING, PAUSED, COMPLETED or ERROR, and teardown returns
     * to IDLE.
     */
    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;
    private static final int STATE_PREPARED           = 2;
    private static final int STATE_PLAYING            = 3;
    private static final int STATE_PAUSED             = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * setSize writes these as the largest 16:9 box that fits the screen in the current
     * orientation. They stay 0 until the first accepted size.
     */
    public int layoutW, layoutH;

    /**
     * MyPlayerListener calls these from player events, and onNewVideoLayout calls onSizeChange.
     * onBuffer receives the buffering value truncated to an int.
     */
    public interface MediaPlayerListener {
        void onBuffer(int buffering);
        void onStop();
        void onPlay();
        void onError();
        void onCompletion();
        void onSizeChange(int width, int height, int visibleWidth, int visibleHeight);
    }

    // settable by the client
    private boolean            mRtspOverTcp;
    private String             mMediaPath;
    private Context            mContext;
    /**
     * setVideoURI builds this list and openVideo hands it to LibVLC. It is null until setVideoURI
     * has run.
     */
    private ArrayList<String>  mLibvlcOptions;
    private SurfaceHolder      mSurfaceHolder;

    /**
     * Coded size from the latest layout callback. The visible size and the sample aspect ratio
     * numerator and denominator are stored beside it, but only the coded size drives setSize.
     */
    private int                mVideoWidth;
    private int                mVideoHeight;
    private int                mVideoVisibleWidth;
    private int                mVideoVisibleHeight;
    private int                mSarNum;
    private int                mSarDen;

    private int                mCurrentState = STATE_IDLE;
    private int                mTargetState  = STATE_IDLE;
    /**
     * High-water mark of the playback time returned by getCurrentPosition. start, seekTo,
     * releasePlayer and stopPlayback reset it to 0.
     */
    private int                mLastTime;
    private LibVLC             mLibvlc;
    private MediaPlayer        mMediaPlayer = null;
    /**
     * Kept after openVideo so getBitrate and getLostP can read its stats. The previous instance is
     * released when openVideo replaces it.
     */
    private Media              mMedia = null;
    private IMediaController   mMediaController;
    private MediaPlayerListener mMediaPlayerListener;
    private GestureDetector    mGesture = null;
    /**
     * The listener reaches the view only through a WeakReference, so the player's callback
     * registration does not keep the view reachable.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);

    private static class MyPlayerListener implements MediaPlayer.EventListener{
        private WeakReference<VlcVideoViewer> mOwner;

        public MyPlayerListener(VlcVideoViewer owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // Once the view has been garbage collected, events are dropped.
            VlcVideoViewer player = mOwner.get();
            if(player == null) {
                return;
            }
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    // stopPlayback tears the player down and sets both states to IDLE. The
                    // completed state must therefore be written after it, or it would be
                    // overwritten.
                    player.stopPlayback();
                    player.mCurrentState = STATE_PLAYBACK_COMPLETED;
                    player.mTargetState = STATE_PLAYBACK_COMPLETED;
                    if (player.mMediaController != null) {
                        player.mMediaController.release();
                    }
                    if (null != player.mMediaPlayerListener) {
                        player.mMediaPlayerListener.onCompletion();
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    player.mCurrentState = STATE_ERROR;
                    player.mTargetState = STATE_ERROR;
                    if (player.mMediaController != null) {
                        player.mMediaController.release();
                    }
                    if (null != player.mMediaPlayerListener) {
                        player.mMediaPlayerListener.onError();
                    }
                    break;
                case (MediaPlayer.Event.Playing):
                    player.mCurrentState = STATE_PLAYING;
                    // A pause requested while the player was still preparing is applied here, now
                    // that the player actually plays.
                    if (player.mTargetState == STATE_PAUSED) {
                        player.pause();
                    }
                    if (player.mMediaController != null) {
                        player.mMediaController.hideControls();
                        player.mMediaController.onPlayerStopped();
                    }
                    if (player.mMediaPlayerListener != null) {
                        player.mMediaPlayerListener.onPlay();
                    }
                    break;
                case (MediaPlayer.Event.Paused):
                    player.mCurrentState = STATE_PAUSED;
                    if (player.mMediaController != null) {
                        player.mMediaController.onPlayerStopped();
                    }
                    break;
                case MediaPlayer.Event.Stopped:
                    if (player.mMediaController != null) {
                        player.mMediaController.onPlayerReady();
                    }
                    if (player.mMediaPlayerListener != null) {
                        player.mMediaPlayerListener.onStop();
                    }
                    break;
                // Event type 269 is matched by its number and sets the controller's playing flag
                // to whether the player is seekable.
                case 269:
                    if (player.mMediaController != null) {
                        player.mMediaController.setPlaying(player.mMediaPlayer.isSeekable());
                    }
                    break;
                case (MediaPlayer.Event.Buffering):
                    if (null != player.mMediaPlayerListener) {
                        // The float buffering value is truncated, so 57.9 is reported as 57.
                        player.mMediaPlayerListener.onBuffer((int) event.getBuffering());
                    }
                    break;
                // Event types 256 and 258 are matched by number, and both clear the controller's
                // playing flag.
                case 256:
                    if (player.mMediaController != null) {
                        player.mMediaController.setPlaying(false);
                    }
                    break;
                case 258:
                    if (player.mMediaController != null) {
                        player.mMediaController.setPlaying(false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Every constructor keeps the context, because initVideoView and setSize read it.
     */
    public VlcVideoViewer(Context context) {
        super(context);
        mContext = context;
        initVideoView();
    }

    public VlcVideoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initVideoView();
    }

    public VlcVideoViewer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initVideoView();
    }

    private void attachMediaController() {
        // Runs only once both a player and a controller exist, so openVideo and setMediaController
        // can be called in either order. Right after openVideo the state is PREPARING, so the
        // controller starts disabled.
        if (mLibvlc != null && mMediaPlayer != null && mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    private void initVideoView() {
        mSurfaceHolder = getHolder();

        // A "YV12" preference selects YV12 and "RV16" selects RGB_565. Any other value, including
        // the empty default, selects RGBX_8888.
        String chroma = PreferenceManager.getDefaultSharedPreferences(mContext).getString("chroma_format", "");
        if(chroma.equals("YV12")) {
            mSurfaceHolder.setFormat(ImageFormat.YV12);
        } else if(chroma.equals("RV16")) {
            mSurfaceHolder.setFormat(PixelFormat.RGB_565);
            PixelFormat info = new PixelFormat();
            PixelFormat.getPixelFormatInfo(PixelFormat.RGB_565,info);
        } else {
            mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
            PixelFormat info = new PixelFormat();
            PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888,info);
        }

        mCurrentState = STATE_IDLE;
        mTargetState  = STATE_IDLE;
        // Touch events reach GestureListener through this detector; see onTouchEvent.
        mGesture = new GestureDetector(getContext(), new GestureListener());
    }

    private boolean isInPlaybackState() {
        // True only with live LibVLC and MediaPlayer instances, a player not yet released, and a
        // state past PREPARING that is not ERROR.
        return (mLibvlc != null &&
                mMediaPlayer != null &&
                !mMediaPlayer.isReleased() &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    /*
     * Set the display options based on aspect ratio and screen size
     */
    private void setSize(int width, int height) {
        // The size is stored before the checks, so a rejected size still replaces the previous
        // one. A product of 1 or less, such as 0x720 or 1x1, stops here.
        mVideoWidth  = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1 || mSurfaceHolder == null)
            return;

        // get screen size
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display dm = wm.getDefaultDisplay();
        Point outSize = new Point();
        dm.getSize(outSize);
        int w = outSize.x;
        int h = outSize.y;

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The display size can come back in the other orientation. Swapping makes w the long side
        // in landscape and the short side in portrait; for example, 1080x1920 reported in
        // landscape becomes 1920x1080.
        if (((w > h) && isPortrait) || ((w < h) && !isPortrait)) {
            int i = w;
            w = h;
            h = i;
        }

        if (w * h == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        if (mVideoWidth * mVideoHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // fit a 16:9 layout into the screen
        double dw = w, dh = h;
        double ar = 16.0 / 9.0;
        // For a 1920x1200 screen, 1.6 is below 16/9, so dh = (int)(1920 / 1.777…) = 1080, giving
        // 1920x1080. For a 1080x1920 portrait screen, dh = (int)607.5 = 607, giving 1080x607.
        if(dw / dh < ar) {
            dh = (int)(dw / ar);
        } else {
            dw = (int)(dh * ar);
        }

        // The surface buffer takes the video's coded size. The 16:9 box is only stored in layoutW
        // and layoutH and is not applied to the view here.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        layoutW = (int)dw;
        layoutH = (int)dh;
    }

    /**
     * Only stores the path and builds options; nothing plays until openVideo. cachingMs is applied
     * to mux caching, network caching and clock jitter. setRtspOverTcp must be called before this
     * method for --rtsp-tcp to be added, and -vvv turns on verbose LibVLC logging.
     */
    public void setVideoURI(String path, int cachingMs) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        pref.getInt("_rtsp_tcp", 0);
        mMediaPath = path;
        mLibvlcOptions = new ArrayList<>();
        mLibvlcOptions.add("--aout=opensles");
        mLibvlcOptions.add("--audio-time-stretch"); // time stretching
        mLibvlcOptions.add("--sout-mux-caching=" +cachingMs);
        mLibvlcOptions.add("--network-caching="+cachingMs);
        mLibvlcOptions.add("--clock-jitter="+cachingMs);
        if (mRtspOverTcp) {
            mLibvlcOptions.add("--rtsp-tcp");
        }
        mLibvlcOptions.add("-vvv");
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Zero-area layouts are ignored, which keeps the previous size values.
        if (width * height == 0)
            return;

        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth  = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mSarNum = sarNum;
        mSarDen = sarDen;
        AppLogger.debugTag(TAG, "width: " + width + "  height: " + height + "  visibleWidth: " + visibleWidth + "  visibleHeight: " + visibleHeight + "  mSarNum: " + mSarNum + "   mSarDen: " + mSarDen);
        // The same coded size is passed on to setSize, which also stores it.
        setSize(mVideoWidth, mVideoHeight);
        if (mMediaPlayerListener != null) {
            mMediaPlayerListener.onSizeChange(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight);
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

    public void onHardwareAccelerationError(IVLCVout vlcVout) {

    }


    /**
     * Does nothing until setVideoURI has supplied a path. releasePlayer(false) keeps mTargetState,
     * so a pause requested before the reopen is applied when the Playing event arrives.
     */
    public void openVideo() {
        if (mMediaPath == null || mSurfaceHolder == null) {
            return;
        }

        releasePlayer(false);
        try {
            mLibvlc = new LibVLC(getContext(), mLibvlcOptions);
            // Create media player
            mMediaPlayer = new MediaPlayer(mLibvlc);
            mMediaPlayer.setEventListener(mPlayerListener);
            // Set up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(this);
            // The callback is registered before attachViews, so layout callbacks from the new
            // output reach this view.
            vout.addCallback(this);
            vout.attachViews(this);

            Media m;
            // Paths starting with "rtsp" or "http", which includes "https", are parsed as a Uri.
            // Anything else is passed as a plain path string.
            if (mMediaPath.startsWith("rtsp") || mMediaPath.startsWith("http")) {
                Uri uri = Uri.parse(mMediaPath);
                m = new Media(mLibvlc, uri);
            } else {
                m = new Media(mLibvlc, mMediaPath);
            }
            m.setHWDecoderEnabled(false, false);
            mMediaPlayer.setMedia(m);
            mMediaPlayer.play();
            //自己持有
            if (mMedia != null) {
                mMedia.release();
            }
            mMedia = m;
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (Exception e) {
            Log.w(TAG, "Unable to open content: " + mMediaPath, e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        }
    }

    public void setMediaController(IMediaController controller) {
        // The outgoing controller gets release() before it is replaced, and the new one is
        // attached only if a player already exists.
        if (mMediaController != null) {
            mMediaController.release();
        }
        mMediaController = controller;
        attachMediaController();
    }

    public void setRtspOverTcp() {
        mRtspOverTcp = true;
    }

    /**
     * The event listener is cleared and the views detached at once, so late events from the old
     * player cannot change this view's state. Stopping and releasing the native objects runs on a
     * new thread, while the fields are cleared immediately so openVideo can build new instances.
     * mTargetState is kept unless cleartargetstate is true.
     */
    public void releasePlayer(boolean cleartargetstate) {
        mLastTime = 0;
        if (mLibvlc != null && mMediaPlayer != null) {
            mMediaPlayer.setEventListener(null);
            mMediaPlayer.getVLCVout().detachViews();
            final MediaPlayer media = mMediaPlayer;
            final LibVLC mvlc = mLibvlc;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    media.stop();
                    mvlc.release();
                    media.release();
                }
            }).start();
            mLibvlc = null;
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys are never handled here and always fall through to
        // super.
        boolean isKeyToMediaController = (
                keyCode != KeyEvent.KEYCODE_BACK &&
                        keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                        keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                        keyCode != KeyEvent.KEYCODE_VOLUME_MUTE &&
                        keyCode != KeyEvent.KEYCODE_MENU &&
                        keyCode != KeyEvent.KEYCODE_CALL &&
                        keyCode != KeyEvent.KEYCODE_ENDCALL
        );
        do {
            if (isInPlaybackState() && isKeyToMediaController && mMediaController != null) {
                // The headset hook and play-pause keys toggle playback. A key that starts playback
                // also calls release() on the controller, and a key that pauses calls
                // hideControls().
                if ((keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                        keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                    if (mMediaPlayer.isPlaying()) {
                        pause();
                        mMediaController.hideControls();
                    } else {
                        start();
                        mMediaController.release();
                    }
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    if (!mMediaPlayer.isPlaying()) {
                        start();
                        mMediaController.release();
                    }
                    return true;
                }
                // The stop key pauses rather than tears down, the same as the pause key.
                if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                        || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    if (mMediaPlayer.isPlaying()) {
                        pause();
                        mMediaController.hideControls();
                    }
                    return true;
                } else {
                    // Any other eligible key toggles the controls and is still passed to super.
                    toggleMediaControlsVisiblity();
                }
            }
        } while (false);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector and is reported as consumed.
        mGesture.onTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Toggles the controls during playback but returns false, so the trackball event is not
        // reported as consumed.
        if (isInPlaybackState() && mMediaController != null) {
            toggleMediaControlsVisiblity();
        }
        return false;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(VlcVideoViewer.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(VlcVideoViewer.class.getName());
    }


    /**
     * Of the gestures, only a confirmed single tap acts; scroll and fling fall back to the default
     * behaviour.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public static final int GESTURE_STATE_START = 1;
        public static final int GESTURE_STATE_RUN = 2;
        public static final int GESTURE_STATE_END = 3;


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // After toggling, this returns false instead of the default result.
            if(isInPlaybackState() && mMediaController != null) {
                toggleMediaControlsVisiblity();
                return false;
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * Needs a non-null controller; each caller checks this first. A showing controller gets
     * release(); otherwise hideControls() is called.
     */
    private void toggleMediaControlsVisiblity() {
        if (mMediaController.isShowing()) {
            mMediaController.release();
        } else {
            mMediaController.hideControls();
        }
    }


    @Override
    public void start() {
        // Resetting the high-water mark lets getCurrentPosition follow the restarted time. When
        // the player is not yet playable, only the requested target state is recorded.
        mLastTime = 0;
        if (isInPlaybackState()) {
            mMediaPlayer.play();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pauses only a player that is actually playing. The target is recorded either way, so the
        // Playing event handler can pause later.
        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public void openRs() {
    }

    @Override
    public void stopRs() {
    }

    @Override
    public void restart() {
        // A restart is a full reopen with the current path and options.
        openVideo();
    }

    public void resume() {
        // Same as start, except the high-water mark in mLastTime is not reset.
        if (isInPlaybackState()) {
            mMediaPlayer.play();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * Same teardown as releasePlayer(true): listener cleared, views detached, native release on a
     * background thread, and both states set to IDLE.
     */
    public void stopPlayback() {
        mLastTime = 0;
        if (mLibvlc != null && mMediaPlayer != null) {
            mMediaPlayer.setEventListener(null);
            mMediaPlayer.getVLCVout().detachViews();
            final MediaPlayer media = mMediaPlayer;
            final LibVLC mvlc = mLibvlc;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    media.stop();
                    mvlc.release();
                    media.release();
                }
            }).start();
            mLibvlc = null;
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    @Override
    public int getDuration() {
        // The length is cast to int, and -1 is returned when the player is not playable.
        if (isInPlaybackState()) {
            return (int) mMediaPlayer.getLength();
        } else {
            return -1;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            // Returns the largest time seen since the last reset, so the position does not move
            // backwards. For example, reads of 5000 then 4980 both return 5000.
            if (mMediaPlayer.getTime() > mLastTime) {
                mLastTime = (int) mMediaPlayer.getTime();
            }
            return mLastTime;
        } else {
            return 0;
        }
    }

    @Override
    public void seekTo(int pos) {
        // Resetting the mark lets a backward seek show up. After seeking from 5000 to 1000, the
        // next read returns the new time rather than 5000.
        mLastTime = 0;
        if (isInPlaybackState()) {
            mMediaPlayer.setTime(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isPlayStateError() {
        return mCurrentState == STATE_ERROR;
    }

    @Override
    public boolean isPlayStateComplete() {
        return mCurrentState == STATE_PLAYBACK_COMPLETED;
    }

    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    /**
     * Speed, buffer percentage, pause and seek capability, and audio session are all fixed values
     * here; setSpeed has no effect.
     */
    @Override
    public float getSpeed() {
        return 0;
    }

    @Override
    public void setSpeed(float speed) {

    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return false;
    }

    @Override
    public boolean canSeekBackward() {
        return false;
    }

    @Override
    public boolean canSeekForward() {
        return false;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public int getBitrate() {
        int bitrate = 0;
        // Returns 0 unless the player is playing. The input bitrate is multiplied by 8000, so a
        // value of 0.25 gives 2000.
        if (mMedia != null && isPlaying()) {
            bitrate = (int) (mMedia.getStats().inputBitrate*8000.0f);
        }
        return bitrate;
    }
    public int getLostP() {
        int lostP = 0;
        // The count of lost pictures comes from the current Media stats, and 0 is returned when
        // the player is not playing.
        if (mMedia != null && isPlaying()) {
            lostP = mMedia.getStats().lostPictures;
        }
        return lostP;
    }

    /**
     * Replaces any earlier listener. Passing null stops all client callbacks, since each call site
     * checks for null.
     */
    public void setMediaPlayerListener(MediaPlayerListener listener) {
        mMediaPlayerListener = listener;
    }

}
