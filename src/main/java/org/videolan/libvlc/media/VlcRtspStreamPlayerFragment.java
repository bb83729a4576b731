/*
 * Plays a network stream in a video view, shows a loading animation while it starts, and retries
 * failed starts. createView inflates the layout, links the surface frame to the video view,
 * installs or swaps in the controller and registers a player listener. load and reLoad reset the
 * retry count and post playLiveStream, which calls play. Each play opens the video, shows the
 * loading animation and arms a 5-second timeout on the main-thread handler; onPlay, onStop,
 * onError and onCompletion cancel that timeout. A timeout, error or completion leads to
 * videoPlayRetry, which plays again up to three times, then reports the error to the callback and
 * posts a disconnect status on the bus.
 */
package org.videolan.libvlc.media;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import tv.danmaku.ijk.media.viewer.IRenderViewMeasureListener;

public class VlcRtspStreamPlayerFragment extends AbstractPreviewPlayer {
    public static final String TAG = "VLC/VlcRtspStreamPlayerFragment";

    private static final int MSG_PLAY_TIMEOUT = 1;
    /**
     * Delay in milliseconds between opening the video and the MSG_PLAY_TIMEOUT message that stops
     * and retries playback.
     */
    public static final int PLAY_TIMEOUT = 5 * 1000;

    private ImageView mDefaultPreview;
    private ImageView mLoading;
    private LinearLayout mLoadingContainer;
    private ApngDrawable apngDrawable = null;

    private boolean mPortrait = true;

    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Retries since the last load, reLoad or exhausted series; kept in the range 0 to 3 by
     * videoPlayRetry.
     */
    private int mPlayRetryCount;

    private boolean mDisableLoading;
    /**
     * Set when a play actually opens the video and cleared by stop, onStop and onCompletion;
     * reLoad only starts playback while it is false.
     */
    private boolean mPlaying;

    private View mRootView;
    private VlcVideoViewer mVideoView;
    private IMediaController mMediaController;
    private String mMediaUrl;
    private VideoPlayerCallback mPlayerActivity;
    /**
     * Default ratio handed to the surface frame in createView, replaced by setDefaultRatio or by
     * the decoded size in onSizeChange.
     */
    private double mFrameAspectRatio = 16.0 / 9;
    private double mVideoVisibleWidthRatio = 1.0;
    private double mVideoVisibleHeightRatio = 1.0;
    private MySurfaceFrame mSurfaceFrame;
    private IRenderViewMeasureListener mOnRenderViewMeasureListener;
    private boolean mOverTcp;

    private MyHandler mMainHandler;
    /**
     * -1 means unset; any value of zero or below is replaced by 600 when the URL is passed to
     * setVideoURI.
     */
    private int mNetCache = -1;

    /**
     * Bound to the main looper, so the timeout handling and the posted play runnables all run on
     * the UI thread.
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PLAY_TIMEOUT) {
                // Releasing the player before retrying makes the next openVideo start from a
                // released player rather than the one that timed out.
                stop();
                videoPlayRetry();
            }
        }
    }

    /**
     * Decodes the loading animation at 30dp square; a failed decode returns null, and the callers
     * check for null, so the loading view is simply left unset.
     */
    private ApngDrawable createDrawable() {
        try {
            return ApngDrawable.Companion.decode(_mActivity.getResources(), R.raw.ic_loading_white, DensityUtils.dp2px(30), DensityUtils.dp2px(30));
        } catch (Exception e) {
            return null;
        }
    }

    public static VlcRtspStreamPlayerFragment newInstance() {
        return new VlcRtspStreamPlayerFragment();
    }

    private void playLiveStream() {
        // The 100 is the delay in milliseconds before the video is opened, not a timeout.
        play(100);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // With attachToRoot true, inflate returns the container itself, so the lookups below
        // search the whole container.
        mRootView = inflater.inflate(R.layout.midrive_vlc_preview_player, container, true);

        mLoading = mRootView.findViewById(R.id.loading);
        mLoadingContainer = mRootView.findViewById(R.id.loadingContainer);

        mSurfaceFrame = mRootView.findViewById(R.id.surface_frame);
        mDefaultPreview = mRootView.findViewById(R.id.default_preview);
        mVideoView = mRootView.findViewById(R.id.player_surface);
        mSurfaceFrame.setVideoView(mVideoView);
        mSurfaceFrame.setFrameAspectRatio(mFrameAspectRatio);
        // mOverTcp is read only here, so setOverTcp must be called before createView to have any
        // effect.
        if (mOverTcp) {
            mVideoView.setRtspOverTcp();
        }
        // Applies a URL set before the view existed; with mNetCache still -1, the cache passed is
        // 600.
        if (!TextUtils.isEmpty(mMediaUrl)) {
            mVideoView.setVideoURI(mMediaUrl, mNetCache <= 0 ? 600 : mNetCache);
        }

        // Without an injected controller the placeholder from the layout is used; otherwise the
        // injected one takes the placeholder's place in the same parent.
        if (mMediaController == null) {
            mMediaController = (IMediaController) mRootView.findViewById(R.id.controller);
        } else {
            if (mMediaController.getParent() != null) {
                //先把controller从旧的parent中移除
                ((ViewGroup) mMediaController.getParent()).removeView((View) mMediaController);
            }
            // Aligning top and bottom with the surface frame makes the controller span the frame's
            // full height.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.surface_frame);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.surface_frame);
            mMediaController.setLayoutParams(layoutParams);
            View oldController = mRootView.findViewById(R.id.controller);
            ViewGroup oldParent = (ViewGroup) oldController.getParent();
            //把占位符从旧的parent中移除
            oldParent.removeView(oldController);
            //然后在占位符原来的parent中加上传入的controller
            oldParent.addView((View) mMediaController);
        }

        // Back returns to portrait and full screen switches to landscape through setOrientation;
        // the other two callbacks do nothing.
        mMediaController.setActivityListener(new MediaController.ControllerListener() {
            @Override
            public void OnBack() {
                setOrientation(true);

            }

            @Override
            public void OnFullScreen() {
                setOrientation(false);
            }

            @Override
            public void OnNext() {

            }

            @Override
            public void removeLoading() {

            }
        });
        ((View) mMediaController).setVisibility(View.GONE);
        mVideoView.setMediaController(mMediaController);
        mVideoView.requestFocus();
        mVideoView.setMediaPlayerListener(new VlcVideoViewer.MediaPlayerListener() {
            @Override
            public void onBuffer(int buffering) {
                // Buffering at 95 percent or more counts as ready: 97 hides the loading view, 80
                // shows the animation.
                if (buffering >= 95) {
                    removeLoadIng();
                } else {
                    showLoadIngAnimation();
                }
            }

            @Override
            public void onSizeChange(int visibleWidth, int visibleHeight, int width, int height) {
                // For a 1920x1088 picture with 1920x1080 visible, the ratio is 1.765 and the
                // visible ratios are 1.0 and 0.9926; the frame gets the same values and lays
                // itself out again.
                mFrameAspectRatio = (double) width / height;
                mVideoVisibleWidthRatio = (double) visibleWidth / width;
                mVideoVisibleHeightRatio = (double) visibleHeight / height;
                mSurfaceFrame.setVideoSize(visibleWidth, visibleHeight, width, height);
                initSurfaceSize();
            }

            @Override
            public void onCompletion() {
                AppLogger.debug("VlcRtspStreamPlayerFragment onCompletion!");
                mPlaying = false;
                // Cancelling the timeout first keeps it from firing a second stop and retry for
                // the same failure, which would use up two of the three retries.
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                videoPlayRetry();
            }

            @Override
            public void onError() {
                AppLogger.debug("VlcRtspStreamPlayerFragment onError!");
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                stop();
                videoPlayRetry();
            }

            @Override
            public void onPlay() {
                AppLogger.debug("VlcRtspStreamPlayerFragment onPlay!");
                // Reaching playback only cancels the timeout; the retry count is left as it is
                // until load, reLoad or an exhausted series resets it.
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                mDefaultPreview.setVisibility(View.GONE);
                LiveDataBus.getInstance()
                        .with("live_con_status", VideoPlayStatus.class)
                        .postValue(VideoPlayStatus.playSuccess);
            }

            @Override
            public void onStop() {
                AppLogger.debug("VlcRtspStreamPlayerFragment onStop!");
                mPlaying = false;
                mMainHandler.removeMessages(MSG_PLAY_TIMEOUT);
                mDefaultPreview.setVisibility(View.VISIBLE);
            }
        });

        initSurfaceSize();
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void disableLoading() {
        mDisableLoading = true;
    }

    @Override
    public void load() {
        // The video is opened about 200 ms after load: 100 ms here plus the 100 ms delay passed to
        // play by playLiveStream.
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
    public boolean onBackPressed() {
        // In landscape, back returns to portrait and consumes the event; otherwise false lets the
        // caller handle it.
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onBackPressedSupport() {
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so load, reLoad, play and the listener callbacks that use it must run
        // after onCreate.
        mMainHandler = new MyHandler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            // Detaching the listener and controller stops player callbacks from reaching this
            // fragment after it is destroyed.
            mVideoView.setMediaPlayerListener(null);
            mVideoView.setMediaController(null);
        }
        if (apngDrawable != null) {
            apngDrawable.recycle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping all pending runnables and the timeout keeps a delayed play or retry from
        // reopening the video after the fragment stops.
        mMainHandler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.setKeepScreenOn(false);
            stop();
        }
    }

    @Override
    public void pauseVideo() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public void play(int timeout) {
        // Skips when detached from an activity, and the posted runnable checks mVideoView again
        // because it runs only after the delay.
        if (getActivity() != null) {
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mVideoView != null) {
                        mPlaying = true;
                        mVideoView.openVideo();
                        showLoadIngAnimation();
                        // Arms the 5000 ms timeout that the listener callbacks cancel once the
                        // player reports a state.
                        mMainHandler.sendEmptyMessageDelayed(MSG_PLAY_TIMEOUT, PLAY_TIMEOUT);
                    }
                }
            }, timeout);
        }
    }

    @Override
    public void reLoad() {
        // Ignored while playing or when no URL is set; otherwise it behaves like load.
        if (!mPlaying && !TextUtils.isEmpty(mMediaUrl)) {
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

    public void removeLoadIng() {
        // When loading is disabled, both showing and removing the animation do nothing.
        if (mDisableLoading) {
            return;
        }
        if (mLoading != null && mLoadingContainer != null) {
            // Stops the animation and sets it back on the image view before the container is
            // hidden.
            if (apngDrawable != null) {
                apngDrawable.stop();
                mLoading.setImageDrawable(apngDrawable);
            }
            if (mLoadingContainer.getVisibility() == View.VISIBLE) {
                mLoadingContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void resumeVideo() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public void setDefaultRatio(double defaultRatio) {
        mFrameAspectRatio = defaultRatio;
        if (mSurfaceFrame != null) {
            mSurfaceFrame.setFrameAspectRatio(mFrameAspectRatio);
        }
    }

    @Override
    public void setMediaController(IMediaController controller) {
        mMediaController = controller;
    }

    @Override
    public void setMediaUrl(String url) {
        mMediaUrl = url;
        if (mVideoView != null) {
            mVideoView.setVideoURI(mMediaUrl, mNetCache <= 0 ? 600 : mNetCache);
        }
    }

    @Override
    public void setNetCache(int netCache) {
        mNetCache = netCache;
    }

    @Override
    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener onRenderViewMeasureListener) {
        mOnRenderViewMeasureListener = onRenderViewMeasureListener;
    }

    @Override
    public void setOrientation(boolean portrait) {
        mPortrait = portrait;
        // Assumes createView and setVideoPalyerActivity have run, since the controller and
        // callback are used without null checks.
        mMediaController.setLiveStatus(mPortrait);
        mPlayerActivity.setLoadingVisible(portrait);
        initSurfaceSize();
    }

    @Override
    public void setOverTcp() {
        mOverTcp = true;
    }

    @Override
    public void setVideoPalyerActivity(VideoPlayerCallback videoPlayerActivity) {
        mPlayerActivity = videoPlayerActivity;
    }

    @Override
    public void showController(boolean isFront) {
        // A true argument only hides the controls, while false releases the controller.
        if (isFront) {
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
        if (mDisableLoading) {
            return;
        }
        // A paused player shows no spinner, so the loading view is removed instead.
        if (mVideoView.isPaused()) {
            removeLoadIng();
            return;
        }
        if (mLoading != null && mLoadingContainer != null) {
            // Decoded once and reused for later calls; onDestroy recycles it.
            if (apngDrawable == null) {
                apngDrawable = createDrawable();
            }
            // Skipping a running animation avoids restarting it on every buffering update;
            // seekTo(0) starts it from its first frame.
            if (apngDrawable != null && !apngDrawable.isRunning()) {
                if (mLoadingContainer.getVisibility() != View.VISIBLE) {
                    mLoadingContainer.setVisibility(View.VISIBLE);
                }
                mLoading.setImageDrawable(apngDrawable);
                apngDrawable.seekTo(0L);
                apngDrawable.start();
            }
        }
    }

    @Override
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            showLoadIngAnimation();
        } else {
            removeLoadIng();
        }
    }

    @Override
    public void stop() {
        // Called by the timeout, onError and the fragment's onStop; it clears the flag, hides the
        // loading view and releases the player.
        mPlaying = false;
        removeLoadIng();
        if (mVideoView != null) {
            mVideoView.releasePlayer(true);
        }
    }

    public void videoPlayRetry() {
        // Counts 0, 1 and 2 each allow one more play, so a load gets up to four attempts; the
        // fourth failure resets the count, reports the error and posts a disconnect status.
        if (mPlayRetryCount < 3) {
            mPlayRetryCount++;
            AppLogger.debug("PlayRetryCount:" + mPlayRetryCount);
            play(100);
        } else {
            mPlayRetryCount = 0;
            if (mPlayerActivity != null) {
                mPlayerActivity.onPlayError();
            }
            LiveDataBus.getInstance()
                    .with("live_con_status", VideoPlayStatus.class)
                    .postValue(VideoPlayStatus.playDisconnect);
        }
    }

    // Surface sizing is handled by MySurfaceFrame.
    private void initSurfaceSize() {
    }
}
