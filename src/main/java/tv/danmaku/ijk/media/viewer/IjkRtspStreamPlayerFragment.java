/*
 * Plays an RTSP live stream through an IjkVideoView inside a fragment; settings made before the
 * view exists are stored in fields and copied into the view by createView. load or reLoad leads to
 * playLiveStream and then play, which posts openVideo on the main-thread handler and arms a
 * 5-second timeout message. Completion, error and timeout all stop the player and call
 * videoPlayRetry, which reopens up to three times and then reports an error and posts
 * playDisconnect on the "live_con_status" bus channel. onPrepared and the first rendered frame
 * post connecting and success statuses on that channel, and an animated APNG loading indicator is
 * shown while opening or buffering and hidden once frames render or playback stops.
 */
package tv.danmaku.ijk.media.viewer;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.viewer.AbstractPreviewPlayer;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;
import com.mibetro.midrive.viewer.R;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import com.linecorp.apng.ApngDrawable;

import tv.danmaku.ijk.media.model.VideoPlayStatus;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkRtspStreamPlayerFragment extends AbstractPreviewPlayer {

    public static final String TAG = "IjkRtspStreamPlayerFragment";

    /**
     * Message code for the play timeout handled by MyHandler; it is cancelled on prepare,
     * completion, error, pause and stop, so it fires only when an open stalls.
     */
    private static final int MSG_PLAY_TIMEOUT = 1;
    /**
     * Milliseconds after openVideo within which onPrepared must arrive, or MyHandler stops and
     * retries.
     */
    public static final int PLAY_TIMEOUT = 5000;

    /**
     * Read from the "key_param1" argument; at the first rendered frame it makes the controller
     * VISIBLE when true and leaves it GONE when false.
     */
    private boolean isAlwaysShowInPortrait = false;

    private VideoPlayerCallback mPlayerActivity;
    private View mRootView;
    private IjkVideoView mVideoView;
    private IMediaController mMediaController;

    private ImageView mDefaultPreview;
    /**
     * This flag and mOverTcp only take effect in createView, so codecLowDelay and setOverTcp must
     * be called before the view is created.
     */
    private boolean mCodecLowDelay;
    private boolean mOverTcp;
    /**
     * Width over height of the stream, for example 1920x1080 gives about 1.778; it is replaced by
     * setDefaultRatio and on rotation change.
     */
    private double mFrameAspectRatio = 16.0 / 9.0;
    private IRenderViewMeasureListener mOnRenderViewMeasureListener;
    /**
     * 0 means no ratio was given; createView forwards only positive values.
     */
    private double mDefaultRatio = 0.0;
    private String mMediaUrl;
    /**
     * True from the moment the posted play runnable opens the stream until stop; reLoad does
     * nothing while it is set, and stop tears down only when it is set.
     */
    private boolean mPlaying;
    private boolean mDisableLoading;

    /**
     * -1 means keep the native default; createView forwards only values of 0 or more.
     */
    private int mNativeLogLevel = -1;

    /**
     * Built lazily on the first showLoadIngAnimation call and recycled in onDestroy.
     */
    private ApngDrawable apngDrawable = null;

    /**
     * Created in onCreate, so play, the lifecycle callbacks and the player listeners rely on
     * onCreate having run first.
     */
    private Handler mMainHandler;

    /**
     * Counts retries since the last reset; videoPlayRetry keeps it between 0 and 3.
     */
    private int mPlayRetryCount;

    /**
     * Controller visibility waiting for the first frame; it is cleared to null once applied so
     * later render-start events do not change the controller again.
     */
    private Integer mControllerInitVisibility = null;

    private ImageView mLoading;
    private TextView mLoadTv;

    /**
     * Decodes the loading APNG at 30dp square; any exception yields null, and callers then show
     * the loading views without animation.
     */
    private ApngDrawable createDrawable() {
        try {
            return ApngDrawable.Companion.decode(_mActivity.getResources(),
                    R.raw.ic_loading_white,
                    DensityUtils.dp2px(30), DensityUtils.dp2px(30));
        } catch (Exception e) {
            return null;
        }
    }

    private void initSurfaceSize() {
    }

    /**
     * 设置是否一直显示成竖屏
     */
    public static IjkRtspStreamPlayerFragment newInstance(Boolean alwaysShowInPortrait) {
        // putBoolean takes a primitive, so a null alwaysShowInPortrait throws NullPointerException
        // on unboxing.
        IjkRtspStreamPlayerFragment fragment = new IjkRtspStreamPlayerFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_param1", alwaysShowInPortrait);
        fragment.setArguments(args);
        return fragment;
    }

    public static IjkRtspStreamPlayerFragment newInstance() {
        // Without arguments, onCreate leaves isAlwaysShowInPortrait false.
        return new IjkRtspStreamPlayerFragment();
    }

    @Override
    public void setMediaUrl(String url) {
        // The URL is kept for createView when the view does not exist yet; otherwise it is applied
        // to the view at once.
        mMediaUrl = url;
        if (mVideoView != null) {
            mVideoView.setVideoPath(mMediaUrl);
        }
    }

    @Override
    public void setNativeLogLevel(int level) {
        mNativeLogLevel = level;
    }

    @Override
    public void setOverTcp() {
        mOverTcp = true;
    }

    @Override
    public void codecLowDelay() {
        mCodecLowDelay = true;
    }

    @Override
    public void setDefaultRatio(double ratio) {
        // mDefaultRatio keeps the value so createView can apply it when the view is created later.
        mFrameAspectRatio = ratio;
        mDefaultRatio = ratio;

        if (mVideoView != null) {
            mVideoView.setDefaultRatio(ratio);
        }
    }

    @Override
    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener listener) {
        mOnRenderViewMeasureListener = listener;
    }

    /**
     * 禁用loading效果
     */
    @Override
    public void disableLoading() {
        mDisableLoading = true;
    }

    // 播放
    private void playLiveStream() {
        // Together with the 100 ms post in load or reLoad, the stream opens about 200 ms after the
        // request.
        play(100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so the timeout and the posted play runnables run on the UI
        // thread.
        mMainHandler = new MyHandler(Looper.getMainLooper());
        if (getArguments() != null) {
            isAlwaysShowInPortrait = getArguments().getBoolean("key_param1", false);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The native libraries must be loaded before any IjkMediaPlayer call, including the
        // profiling call below.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // attachToRoot is true, so the layout is added straight into the container.
        mRootView = inflater.inflate(R.layout.midrive_ijk_preview_player, container, true);

        mLoading = mRootView.findViewById(R.id.loading);
        mLoadTv = mRootView.findViewById(R.id.load_tv);
        mDefaultPreview = mRootView.findViewById(R.id.default_preview);
        mDefaultPreview.setImageDrawable(ContextCompat.getDrawable(_mActivity,
                com.mibetro.midrive.base.R.mipmap.ic_default_preview));

        mVideoView = mRootView.findViewById(R.id.player_surface);

        // Settings are applied before the URL is set, in this order: log level, RTSP mode, TCP
        // transport, low-delay decoding, ratio, path.
        if (mNativeLogLevel >= 0) {
            mVideoView.setNativeLogLevel(mNativeLogLevel);
        }
        mVideoView.setRtsp();
        if (mOverTcp) {
            mVideoView.setRtspOverTcp();
        }
        if (mCodecLowDelay) {
            mVideoView.setCodecLowDelay();
        }

        if (mDefaultRatio > 0) {
            mVideoView.setDefaultRatio(mDefaultRatio);
        }
        if (!TextUtils.isEmpty(mMediaUrl)) {
            mVideoView.setVideoPath(mMediaUrl);
        }
        // With no controller injected through setMediaController, the one in the layout is used;
        // otherwise the injected one is detached from any old parent and takes the layout
        // placeholder's place, aligned to the surface's top and bottom.
        if (mMediaController == null) {
            mMediaController = mRootView.findViewById(R.id.controller);
        } else {
            if (mMediaController.getParent() != null)
                ((ViewGroup) mMediaController.getParent()).removeView(mMediaController);

            RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layout.addRule(RelativeLayout.ALIGN_TOP, R.id.player_surface);
            layout.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.player_surface);
            layout.addRule(RelativeLayout.CENTER_IN_PARENT);
            mMediaController.setLayoutParams(layout);

            View view = mRootView.findViewById(R.id.controller);
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
            // addView appends to the end of the child list, so the injected controller is drawn
            // above the other children of that parent.
            parent.addView(mMediaController);
        }

        mMediaController.setActivityListener(new MediaController.ControllerListener() {

            @Override
            public void OnNext() {
            }

            @Override
            public void OnBack() {
                setOrientation(true);
            }

            @Override
            public void OnFullScreen() {
                setOrientation(false);
            }

            @Override
            public void removeLoading() {
            }
        });

        mControllerInitVisibility = isAlwaysShowInPortrait ? View.VISIBLE : View.GONE;
        // The controller stays hidden until the first frame; mControllerInitVisibility holds what
        // to show then.
        mMediaController.setVisibility(View.GONE);
        mVideoView.setMediaController(mMediaController);
        mVideoView.requestFocus();

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                AppLogger.debugTag(TAG, "onCompletion!");

                // Cancelling the timeout first keeps it from triggering a second stop and retry
                // for the same failure.
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                stop();
                videoPlayRetry();
            }
        });

        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                AppLogger.debugTag(TAG, "onError! what:" + what + " extra:" + extra);

                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                stop();
                videoPlayRetry();
                return true;
            }
        });

        IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                AppLogger.debugTag(TAG, "onPrepared!");
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);

                // A successful prepare gives any later failure a full three retries.
                mPlayRetryCount = 0;
                // Prepared only means connecting; playSuccess is posted when the first frame
                // renders.
                LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).postValue(VideoPlayStatus.playConnecting);
            }
        };
        mVideoView.setOnPreparedListener(mPreparedListener);

        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    AppLogger.debugTag(TAG, "MEDIA_INFO_BUFFERING_START");
                    showLoadIngAnimation();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    AppLogger.debugTag(TAG, "MEDIA_INFO_BUFFERING_END");
                    removeLoadIng();
                } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    AppLogger.debugTag(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                    mDefaultPreview.setVisibility(View.GONE);
                    removeLoadIng();

                    LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).postValue(VideoPlayStatus.playSuccess);

                    if (mControllerInitVisibility != null) {
                        mMediaController.setVisibility(mControllerInitVisibility);
                        mControllerInitVisibility = null;
                    }
                } else if (what == IjkMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                    AppLogger.debugTag(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED");
                    // For a 1080x1920 stream this gives 0.5625; double division means a zero
                    // height gives Infinity or NaN instead of throwing.
                    mFrameAspectRatio = (double) mp.getVideoWidth() / mp.getVideoHeight();
                    initSurfaceSize();
                }
                return true;
            }
        });

        mVideoView.setOnRenderViewMeasureListener(new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int width, int height) {
                // The outer listener is looked up on each measure, so it can be set or replaced at
                // any time.
                if (mOnRenderViewMeasureListener != null) {
                    mOnRenderViewMeasureListener.onMeasure(width, height);
                }
            }
        });

        initSurfaceSize();
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void setOrientation(boolean isPortrait) {
        // mPlayerActivity is used without a null check, so setVideoPalyerActivity must have been
        // called before any orientation change.
        mMediaController.setLiveStatus(isPortrait);
        mPlayerActivity.setLoadingVisible(isPortrait);
        initSurfaceSize();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back is consumed only when landscape is requested; it switches to portrait and returns
        // true, otherwise the host handles it.
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Detaches the controller from the view before the fragment goes away.
            mVideoView.setMediaController(null);
        }
        if (apngDrawable != null) {
            // Frees the decoded animation frames; a null drawable means the animation was never
            // shown or failed to decode.
            apngDrawable.recycle();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mVideoView is used without a null check here, so onPause assumes createView has run.
        mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
        mVideoView.setKeepScreenOn(false);
        stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null) {
            // Resuming only keeps the screen on; playback restarts only through load or reLoad.
            mVideoView.setKeepScreenOn(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Same teardown as onPause; stop is harmless when already stopped apart from ending the
        // native profile again.
        mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(false);
            stop();
        }
    }

    @Override
    public void load() {
        AppLogger.debugTag(TAG, "load!");
        // A fresh load resets the retry budget and shows the placeholder image until the first
        // frame hides it.
        mPlayRetryCount = 0;
        mDefaultPreview.setVisibility(View.VISIBLE);
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playLiveStream();
            }
        }, 100);
    }

    @Override
    public void reLoad() {
        // Reloads only when nothing is playing and a URL has been set; otherwise the call is
        // ignored.
        if (!mPlaying && !TextUtils.isEmpty(mMediaUrl)) {
            AppLogger.debugTag(TAG, "reLoad!");
            mPlayRetryCount = 0;
            mDefaultPreview.setVisibility(View.VISIBLE);
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playLiveStream();
                }
            }, 100);
        }
    }

    public void play(int dalayMs) {
        // With no attached activity nothing is scheduled.
        if (getActivity() != null) {
            // Clearing every pending callback and message drops the old timeout and any earlier
            // queued open, so only the latest play request runs.
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        // Set before openVideo so that a timeout, error or stop arriving during
                        // the open still tears the player down.
                        mPlaying = true;
                        mVideoView.openVideo();
                        showLoadIngAnimation();

                        // 播放超时消息
                        mMainHandler.sendEmptyMessageDelayed(MSG_PLAY_TIMEOUT, PLAY_TIMEOUT);
                    }
                }
            }, dalayMs);
        }
    }

    @Override
    public void resumeVideo() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public void pauseVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void stop() {
        // Teardown runs once per open; repeated calls skip it while mPlaying is false.
        if (mPlaying) {
            AppLogger.debugTag(TAG, "stop!");
            mPlaying = false;
            removeLoadIng();
            mVideoView.stopPlayback();
            mVideoView.release(true);
            // 2: texture view 渲染
            if (mVideoView.getCurrentRender() == 2) {
                mVideoView.setRender(2);
            }
        }
        // Runs on every call, whether or not anything was playing.
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void setVideoPalyerActivity(VideoPlayerCallback mPlayerActivity) {
        this.mPlayerActivity = mPlayerActivity;
    }

    @Override
    public void setMediaController(IMediaController controller) {
        this.mMediaController = controller;
    }

    @Override
    public void showLoading(boolean enable) {
        if (enable) showLoadIngAnimation();
        else removeLoadIng();
    }

    @Override
    public void showController(boolean show) {
        if (show) {
            mMediaController.hideControls();
        } else {
            mMediaController.release();
        }
    }

    @Override
    public void showDefaultPreview() {
        if (mDefaultPreview != null) {
            mDefaultPreview.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadIngAnimation() {
        // The drawable is created before the disable check, so it exists even when the loading
        // effect is disabled.
        if (apngDrawable == null) {
            apngDrawable = createDrawable();
        }
        if (mDisableLoading) {
            return;
        }
        // A buffering event while paused hides the indicator instead of showing it.
        if (mVideoView.isPaused()) {
            removeLoadIng();
            return;
        }
        if (mLoading == null) {
            return;
        }

        if (mLoading.getVisibility() != View.VISIBLE) {
            mLoading.setVisibility(View.VISIBLE);
        }

        if (mLoadTv.getVisibility() != View.VISIBLE) {
            mLoadTv.setVisibility(View.VISIBLE);
        }

        // The animation restarts from frame 0 only when it is not already running, so repeated
        // buffering events do not make it jump.
        if (apngDrawable != null && !apngDrawable.isRunning()) {
            mLoading.setImageDrawable(apngDrawable);
            apngDrawable.seekTo(0L);
            apngDrawable.start();
        }
    }

    public void removeLoadIng() {
        // When loading is disabled, removal is skipped just as showing is.
        if (mDisableLoading) {
            return;
        }
        if (mLoading == null) {
            return;
        }
        if (apngDrawable != null) {
            // Stopping the animation before hiding the view leaves it ready to restart cleanly
            // next time.
            apngDrawable.stop();
            mLoading.setImageDrawable(apngDrawable);
        }
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mLoadTv.setVisibility(View.GONE);
        }
    }

    public void videoPlayRetry() {
        // With the counter reset at 0, the first open plus three retries gives four opens; the
        // fourth failure reports onPlayError, posts playDisconnect and resets the counter to 0.
        if (mPlayRetryCount < 3) {
            mPlayRetryCount++;
            AppLogger.debug("PlayRetryCount:" + mPlayRetryCount);
            if (mVideoView != null) {
                mVideoView.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
            }
            // Retries wait one second, against 100 ms for the first open.
            play(1000);
        } else {
            mPlayRetryCount = 0;
            if (mPlayerActivity != null) {
                mPlayerActivity.onPlayError();
            }

            LiveDataBus.getInstance().with("live_con_status", VideoPlayStatus.class).postValue(VideoPlayStatus.playDisconnect);
        }
    }

    /**
     * Inner Handler tied to this fragment; a timeout runs the same stop-and-retry path as an error
     * or completion.
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only the timeout code is handled; other messages are ignored.
            if (msg.what == MSG_PLAY_TIMEOUT) {
                stop();
                videoPlayRetry();
            }
        }
    }

}
