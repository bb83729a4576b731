/*
 * Plays a stream or a file inside a fragment through an IjkVideoView, with a controller overlay, a
 * spinning loading image and a GPS info panel. Setters called before createView store options in
 * fields, and createView pushes them into the view, wires the player listeners and calls play.
 * play sets the source, then posts MSG_PLAY to mMainHandler, which opens and starts the video
 * about 100 ms later. Player events flow back out: buffering info toggles the spinner, prepare
 * removes it after a 300 ms delay, and completion or error reports to the VideoPlayerCallback and
 * to the optional ActionCallbacks. stop and onDestroy stop and release the player and end native
 * profiling.
 */
package tv.danmaku.ijk.media.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.Nullable;

import com.mibetro.midrive.base.model.AiplateData;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.viewer.AbstractVideoPlayer;
import com.mibetro.midrive.viewer.GPSInfoView;
import com.mibetro.midrive.viewer.IMediaController;
import com.mibetro.midrive.viewer.MediaController;
import com.mibetro.midrive.viewer.R;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import callback.ActionCallback;

import java.io.IOException;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.PipedOutputStream;

/**
 * Many option fields are read only once, in createView, so setters that only store a field (log
 * level, buffer size, mAst, mVst, live mode, touch scale) take effect only when called before the
 * view is created.
 */
public class IjkHttpStreamPlayerFragment extends AbstractVideoPlayer {
    private static final String TAG = "IjkHttpStreamPlayerFragment";
    /**
     * Message codes handled by mMainHandler; a pending MSG_REMOVE_LOADING_AFTER_PREPARE is
     * cancelled when buffering shows the spinner again.
     */
    private static final int MSG_PLAY = 0;
    private static final int MSG_REMOVE_LOADING_AFTER_PREPARE = 1;
    private View mForgroundFrame;
    private ImageView mLoading;
    private IMediaController mMediaController;
    private IjkVideoView mVideoView;
    private boolean mLiveVideo;
    private GPSInfoView mGPSInfoView;
    private VideoPlayerCallback mPlayerActivity;
    private boolean mPortrait = true;
    /**
     * -1 means leave the native log level alone; createView applies it only when it is 0 or more.
     */
    private int mNativeLogLevel = -1;
    private String mMediaUrl;
    private String mThumbUrl;
    private TableLayout mHudView;
    private boolean mMediacodechevc = false;
    /**
     * 0 means not set; createView pushes only positive sizes to the view.
     */
    private long mMaxBufferSize = 0;
    private int mScreenWidth;
    private int mScreenHeight;
    private ActionCallback mOnStartListener;
    private ActionCallback mCompletionListener;
    private ActionCallback mPreparedlistener;
    private IRenderViewMeasureListener mOnRenderViewMeasureListener;
    private String mVst;
    private String mAst;
    private boolean mShowGpsInfo = true;
    /**
     * -1 means not set; createView applies only positive speeds, while setSpeed also pushes the
     * value to an existing view.
     */
    private float mSpeed = -1;
    /**
     * null means keep the view's own render; the render setters store 1 or 2 here.
     */
    private Integer mRender;
    private boolean mEnableSpeed = false;
    private boolean mEnableRs = false;
    private boolean mEnableSnapshot = false;
    private boolean isAlwaysShowInPortrait = false;
    /**
     * When non-null, play feeds the video view from this stream instead of a URL;
     * genPipedOutputStream replaces it and onDestroy closes it.
     */
    private PipedOutputStream mPipedOutputStream;
    private boolean mMpegTsPipeInput;
    private boolean mCodecLowDelay;
    private IVideoSnapshotListener mSnapshotlistener;
    private IRsViewOpenListener mRsViewOpenListener;

    private boolean enableTouchScale = false;
    private boolean enableGesture = false;

    /**
     * Runs from the error listener after playback has been stopped; it first leaves landscape
     * through onBackPressed, then reports the error to the callback if one is set.
     */
    private void encounteredError() {
        onBackPressed();
        if (mPlayerActivity != null) {
            mPlayerActivity.onPlayError();
        }
    }

    /**
     * Runs on completion only when the callback reports it is not playing full screen.
     */
    private void endReached() {
        onBackPressed();
        if (mPlayerActivity != null) {
            mPlayerActivity.onLoadingStart();
        }
    }


    /**
     * Keeps the GPS panel 10 dp inside the right edge of the video view's first child, which may
     * be narrower than the view itself. Example: view right 1080, child right 960, 10 dp = 30 px
     * at density 3, so rightMargin = 1080 - 960 + 30 = 150. It runs on each layout change and
     * returns early when the panel is hidden or a view is missing. The cast needs the panel to sit
     * in a RelativeLayout.
     */
    private void layoutGps() {
        if (!mShowGpsInfo) {
            return;
        }
        if (mVideoView == null) {
            return;
        }
        View videoDrawable = null;
        if (mVideoView.getChildAt(0) != null) {
            videoDrawable = mVideoView.getChildAt(0);
        }
        if (videoDrawable == null) {
            return;
        }
        if (mGPSInfoView == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mGPSInfoView.getLayoutParams();
        lp.rightMargin = mVideoView.getRight() - videoDrawable.getRight() + (int) DensityUtils.dpToPx(getResources(), 10);
        mGPSInfoView.setLayoutParams(lp);
    }

    public static IjkHttpStreamPlayerFragment newInstance() {
        return new IjkHttpStreamPlayerFragment();
    }

    /**
     * Gives the view 100 ms before MSG_PLAY opens and starts it.
     */
    private void playLiveStream() {
        play(100);
    }

    /**
     * Dereferences mMediaController, so it relies on createView or setMediaController having set
     * it. Loading visibility in the callback follows the portrait flag.
     */
    private void setOrientation(boolean portrait) {
        mPortrait = portrait;
        if (mPlayerActivity != null) {
            mPlayerActivity.setLoadingVisible(portrait);
        }
        mMediaController.setLiveStatus(mPortrait);
        mMediaController.hideControls();
        initSurfaceSize();
    }

    private void initSurfaceSize() {
    }

    /**
     * Callers set mRender before this runs; the view is touched only when its render differs, so
     * calling again with the same value does nothing.
     */
    private void setRender() {
        if (mVideoView != null) {
            if (mVideoView.getCurrentRender() != mRender) {
                mVideoView.setCurrentRender(mRender);
            }
        }
    }

    @Override
    public void createView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Native libraries must be loaded before any player is created; the profiling started here
        // is ended in stop and onDestroy.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;
        // With attachToRoot true, inflate returns the container itself, so rootView is the
        // container and the ViewGroup casts below act on it.
        final View rootView = inflater.inflate(R.layout.midrive_ijk_video_player, container, true);
        mForgroundFrame = rootView.findViewById(R.id.forground_frame);
        mLoading = rootView.findViewById(R.id.loading);
        mVideoView = rootView.findViewById(R.id.player_surface);
        mGPSInfoView = rootView.findViewById(R.id.gps_container);
        // GPS visibility is fixed here from mShowGpsInfo; calling showGpsInfo later only changes
        // whether layoutGps and play use the panel.
        mGPSInfoView.setVisibility(mShowGpsInfo ? View.VISIBLE : View.GONE);
        // The video content can change size after start, so the panel is re-placed on every layout
        // pass of the video view.
        mVideoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                layoutGps();
            }
        });
        mVideoView.enableMediacodechevc(mMediacodechevc);
        mVideoView.setAST(mAst);
        mVideoView.setVST(mVst);
        if (mMaxBufferSize > 0) {
            mVideoView.setMaxBufferSize(mMaxBufferSize);
        }
        if (this.mNativeLogLevel >= 0) {
            mVideoView.setNativeLogLevel(mNativeLogLevel);
        }
        // Live mode switches the view with setRtsp, and also picks which built-in controller is
        // kept below.
        if (mLiveVideo) {
            mVideoView.setRtsp();
        }
        if (mMpegTsPipeInput) {
            mVideoView.setMpegTsPipeInput(true);
        }
        if (mSpeed > 0) {
            mVideoView.setSpeed(mSpeed);
        }
        if (mCodecLowDelay) {
            mVideoView.setCodecLowDelay();
        }
        if (mRender != null) {
            setRender();
        }
        mVideoView.setTouchScale(enableTouchScale);
        mVideoView.gestureEnable(enableGesture);
        // init controller
        if (mMediaController == null) {
            if (mLiveVideo) {
                mMediaController = rootView.findViewById(R.id.live_controller);
                ViewGroup parent = (ViewGroup) rootView;
                View oldView = rootView.findViewById(R.id.controller);
                parent.removeView(oldView);
            } else {
                mMediaController = rootView.findViewById(R.id.controller);
                ViewGroup parent = (ViewGroup) rootView;
                View oldView = rootView.findViewById(R.id.live_controller);
                parent.removeView(oldView);
            }
        } else {
            // A view can have only one parent, so it is detached first; addView below would throw
            // IllegalStateException otherwise.
            if (mMediaController.getParent() != null) {
                ((ViewGroup) mMediaController.getParent()).removeView(mMediaController);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.player_surface);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.player_surface);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mMediaController.setLayoutParams(params);
            View oldView = rootView.findViewById(R.id.controller);
            View oldLiveView = rootView.findViewById(R.id.live_controller);
            // The parent comes from the built-in controller, so the supplied controller ends up in
            // the same container the built-in ones occupied.
            ViewGroup parent = (ViewGroup) oldView.getParent();
            parent.removeView(oldView);
            parent.removeView(oldLiveView);
            parent.addView(mMediaController);
        }
        // Back returns the portrait flag to true and full screen sets it to false; both re-hide
        // the controls through setOrientation.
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
                mPlayerActivity.isPlayingFullScreen();
            }

            @Override
            public void removeLoading() {
                removeLoadIng();
            }

        });
        // The controller starts hidden unless the fragment was created with the isAlways argument
        // set to true.
        mMediaController.setVisibility(isAlwaysShowInPortrait ? View.VISIBLE : View.GONE);
        mVideoView.setMediaController(mMediaController);
        // These flags are also pushed live by their setters when a controller exists, so the order
        // of setter and createView does not matter for them.
        mMediaController.setLiveMode(mEnableSpeed);
        mMediaController.setControllerLocked(mEnableRs);
        mMediaController.setFullScreen(mEnableSnapshot);
        mMediaController.setSnapshotListener(mSnapshotlistener);
        mVideoView.requestFocus();
        // endReached runs only when a callback exists and is not full screen, while the completion
        // callback runs in every case; its exceptions are printed so they do not escape the
        // player's callback.
        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                AppLogger.debugTag(TAG, "onCompletion");
                if (mPlayerActivity != null && !mPlayerActivity.isPlayingFullScreen()) {
                    endReached();
                }
                if (mCompletionListener != null) {
                    try {
                        mCompletionListener.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The spinner is cleared and playback stopped before the error is reported, so the
        // callback sees a stopped player; returning true reports the error as handled.
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int i, int j) {
                AppLogger.errorTag(TAG, "mp : " + (iMediaPlayer == null) + "  what: " + i + "  extra : " + j);
                removeLoadIng();
                mVideoView.stopPlayback();
                mMediaController.onPlayerReady();
                encounteredError();
                return true;
            }
        });
        // The loading image is removed only 300 ms after prepare through the handler; if buffering
        // starts within that window, showLoadIngAnimation cancels the message and the spinner
        // stays.
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                AppLogger.debugTag(TAG, "OnPrepared");
                if (mMediaController != null) {
                    mMediaController.release();
                }
                if (mPreparedlistener != null) {
                    try {
                        mPreparedlistener.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mMainHandler.sendEmptyMessageDelayed(MSG_REMOVE_LOADING_AFTER_PREPARE, 300);
            }
        });
        // Codes 701 and 702 are the ones this listener logs as buffering start and end; start
        // shows the spinner, end clears it, runs the start callback and calls pause2 on the
        // controller. All other codes are ignored, and true is returned for every code.
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int j) {
                if (i == 701) {
                    AppLogger.debugTag(TAG, "MEDIA_INFO_BUFFERING_START");
                    showLoadIngAnimation();
                    if (mMediaController != null) {
                        mMediaController.release();
                    }
                } else if (i == 702) {
                    AppLogger.debugTag(TAG, "MEDIA_INFO_BUFFERING_END");
                    removeLoadIng();
                    if (mOnStartListener != null) {
                        try {
                            mOnStartListener.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (mMediaController != null) {
                        mMediaController.pause2();
                    }
                }
                return true;
            }
        });
        // The outer listener field is read when each event fires, so a listener set after
        // createView still receives measurements.
        mVideoView.setOnRenderViewMeasureListener(new IRenderViewMeasureListener() {
            @Override
            public void onMeasure(int measuredWidth, int measuredHeight) {
                if (mOnRenderViewMeasureListener != null) {
                    mOnRenderViewMeasureListener.onMeasure(measuredWidth, measuredHeight);
                }
            }
        });
        mVideoView.setRsViewOpenListener(new IRsViewOpenListener() {
            @Override
            public void update(boolean b) {
                if (mRsViewOpenListener != null) {
                    mRsViewOpenListener.update(b);
                }
            }
        });
        // Volume keys adjust the music stream while this fragment's activity is shown; playback
        // then starts with the URL stored by setMediaUrl.
        initSurfaceSize();
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        play(mMediaUrl, mThumbUrl);
    }

    @Override
    public void setPlateData(AiplateData data, String vst) {
        // Before createView there is no view and the data is dropped.
        if (mVideoView != null) {
            mVideoView.setPlateData(data, null);
        }
    }

    @Override
    public void setRsData(List<RsData> rsDatas) {
        if (mVideoView != null) {
            mVideoView.setRsData(rsDatas);
        }
    }

    @Override
    public void enableMediacodechevc(boolean enable) {
        mMediacodechevc = enable;
    }

    @Override
    public void enableMpegTsPipeInput(boolean enable) {
        // Stored for createView and applied at once when the view already exists.
        mMpegTsPipeInput = enable;
        if (mVideoView != null) {
            mVideoView.setMpegTsPipeInput(enable);
        }
    }

    @Override
    public PipedOutputStream genPipedOutputStream(Context context) throws IOException {
        if (mPipedOutputStream != null) {
            try {
                mPipedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mPipedOutputStream = new PipedOutputStream(context);
        return mPipedOutputStream;
    }

    @Override
    public void codecLowDelay() {
        mCodecLowDelay = true;
    }

    @Override
    public void setOnStartListener(ActionCallback l) {
        mOnStartListener = l;
    }

    @Override
    public void setMaxBufferSize(long bytes) {
        mMaxBufferSize = bytes;
    }

    @Override
    public void setAST(String ast) {
        mAst = ast;
    }

    @Override
    public void setVst(String vst) {
        mVst = vst;
    }

    @Override
    public void setOnRenderViewMeasureListener(IRenderViewMeasureListener l) {
        mOnRenderViewMeasureListener = l;
    }

    @Override
    public void showGpsInfo(boolean enable) {
        mShowGpsInfo = enable;
    }

    @Override
    public void setOnCompletionListener(ActionCallback l) {
        mCompletionListener = l;
    }

    @Override
    public void setOnPreparedListener(ActionCallback l) {
        mPreparedlistener = l;
    }

    @Override
    public boolean onBackPressed() {
        // Only a requested landscape orientation is handled: the portrait state is restored and
        // true consumes the back press; otherwise false leaves it to the caller.
        if (getActivity() != null && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            return true;
        }
        return false;
    }

    /**
     * The screen stays on while visible; if the player is not playing on return, the controller is
     * reset to its stopped state with controls hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.mVideoView != null) {
            this.mVideoView.setKeepScreenOn(true);
        }
        if (this.mVideoView != null && !this.mVideoView.isPlaying()) {
            if (mMediaController != null) {
                mMediaController.onPlayerStopped();
                mMediaController.hideControls();
            }
        }
    }

    @Override
    public void setMediaUrl(String mediaUrl, String thumbUrl) {
        mMediaUrl = mediaUrl;
        mThumbUrl = thumbUrl;
    }

    @Override
    public void pauseVideo() {
        if (this.mVideoView != null) {
            this.mVideoView.pause();
        }
        removeLoadIng();
        if (mMediaController != null) {
            mMediaController.onPlayerStopped();
            mMediaController.hideControls();
        }
    }

    /**
     * Dereferences mVideoView, so it must run after createView. While paused the spinner is
     * removed instead of shown. Any pending delayed removal is cancelled, and an animation already
     * attached is kept, so repeated buffering starts do not stack rotations; a new one turns once
     * per 1000 ms around the centre, forever.
     */
    public void showLoadIngAnimation() {
        if (mVideoView.isPaused()) {
            removeLoadIng();
            return;
        }
        if (mLoading == null) {
            return;
        }
        mMainHandler.removeMessages(MSG_REMOVE_LOADING_AFTER_PREPARE);
        if (mLoading.getVisibility() != View.VISIBLE) {
            mLoading.setVisibility(View.VISIBLE);
        }

        Animation animation = mLoading.getAnimation();
        if (animation != null) {
            return;
        }
        animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        mLoading.setAnimation(animation);
        animation.start();
    }

    /**
     * Acts only when visible; clearAnimation detaches the rotation, so the next
     * showLoadIngAnimation builds a fresh one instead of returning early.
     */
    public void removeLoadIng() {
        if (mLoading == null) {
            return;
        }
        if (mLoading.getVisibility() == View.VISIBLE) {
            mLoading.setVisibility(View.GONE);
            mLoading.clearAnimation();
        }
    }

    @Override
    public void resumeVideo() {
        // The controller is reset to its stopped state with controls hidden, the same as in
        // onResume and pauseVideo.
        if (this.mVideoView != null) {
            this.mVideoView.start();
        }
        if (mMediaController != null) {
            mMediaController.onPlayerStopped();
            mMediaController.hideControls();
        }
    }

    @Override
    public void stopRs() {
        if (this.mVideoView != null) {
            this.mVideoView.stopRs();
        }
    }

    @Override
    public void openRs() {
        if (this.mVideoView != null) {
            this.mVideoView.openRs();
        }
    }

    @Override
    public void destroyRs() {
        if (this.mVideoView != null) {
            this.mVideoView.closeRs();
        }
    }

    /**
     * Returns 0 when there is no view yet.
     */
    @Override
    public int getCurrentPosition() {
        if (mVideoView != null) {
            return mVideoView.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekto(int position) {
        if (mVideoView != null) {
            mVideoView.seekTo(position);
        }
    }

    @Override
    public void stop() {
        // Native profiling is ended here only when a view exists, whereas onDestroy ends it in
        // every case.
        super.stop();
        if (this.mVideoView != null) {
            this.mVideoView.stopPlayback();
            this.mVideoView.release(true);
            IjkMediaPlayer.native_profileEnd();
        }
    }

    @Override
    public void onPause() {
        // Lets the screen sleep again and pauses the player whenever the fragment leaves the
        // foreground.
        super.onPause();
        if (this.mVideoView != null) {
            this.mVideoView.setKeepScreenOn(false);
            this.mVideoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pipe is closed before the player is released; a close error is printed and teardown
        // continues.
        if (mPipedOutputStream != null) {
            try {
                mPipedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (this.mVideoView != null) {
            this.mVideoView.stopPlayback();
            this.mVideoView.release(true);
        }
        IjkMediaPlayer.native_profileEnd();

    }

    @Override
    public void setVideoPalyerActivity(VideoPlayerCallback activity) {
        mPlayerActivity = activity;
    }

    @Override
    public void setLiveVideo() {
        mLiveVideo = true;
    }

    @Override
    public void setNativeLogLevel(int level) {
        this.mNativeLogLevel = level;
    }

    @Override
    public void setMediaController(IMediaController mediaController) {
        this.mMediaController = mediaController;
    }

    /**
     * Needs mVideoView, so it runs after createView. A pipe stream takes priority over the URL,
     * with an empty path set first; otherwise a null or empty URL becomes an empty path. Start is
     * deferred through the handler, and the GPS panel gets the URL as its source even in pipe
     * mode.
     */
    @Override
    public void play(String mediaUrl, String thumbUrl) {
        mThumbUrl = thumbUrl;
        if (mPipedOutputStream != null) {
            mVideoView.setVideoPath("");
            mVideoView.setPipedOutputStream(mPipedOutputStream);
        } else {
            mVideoView.setVideoPath(!TextUtils.isEmpty(mediaUrl) ? mediaUrl : "");
        }
        playLiveStream();
        if (mShowGpsInfo && mGPSInfoView != null) {
            mGPSInfoView.setDataSource(mediaUrl, this);
        }
    }

    @Override
    public void setSpeed(float f) {
        this.mSpeed = f;
        if (mVideoView != null) {
            mVideoView.setSpeed(f);
        }
    }

    @Override
    public void setRenderToSurfaceView() {
        // Stores render code 1 and applies it at once if the view exists; otherwise createView
        // applies it.
        mRender = 1;
        setRender();
    }

    @Override
    public void setRenderToTextureView() {
        mRender = 2;
        setRender();
    }

    @Override
    public void setNewTextureViewRender() {
        // Re-applies render 2 only when the view already uses it, which requires the view to
        // exist.
        if (mVideoView.getCurrentRender() == 2) {
            mVideoView.setRender(2);
        }
    }

    @Override
    public void enableSpeedAction(boolean enable) {
        // The flag is kept for createView and pushed live to the controller through setLiveMode.
        super.enableSpeedAction(enable);
        mEnableSpeed = enable;
        if (mMediaController != null) {
            mMediaController.setLiveMode(enable);
        }
    }

    @Override
    public void enableRs(boolean enable) {
        super.enableSpeedAction(enable);
        // The flag is kept for createView and pushed live to the controller through
        // setControllerLocked.
        mEnableRs = enable;
        if (mMediaController != null) {
            mMediaController.setControllerLocked(enable);
        }
    }

    @Override
    public void enableSnapshot(boolean enable) {
        mEnableSnapshot = enable;
    }

    @Override
    public void setRsViewOpenListener(IRsViewOpenListener l) {
        mRsViewOpenListener = l;
    }

    @Override
    public void setOnSnapshotListener(IVideoSnapshotListener l) {
        mSnapshotlistener = l;
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment, so
     * messages run there. MSG_PLAY opens and starts the video and shows the spinner, which stays
     * until buffering ends or the delayed removal after prepare runs.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY:
                    if (mVideoView != null) {
                        mVideoView.openVideo();
                        mVideoView.start();
                        showLoadIngAnimation();
                    }
                    break;
                case MSG_REMOVE_LOADING_AFTER_PREPARE:
                    removeLoadIng();
                    break;
            }

        }
    };

    /**
     * The flag is stored under key_param1 and read back in onCreate; passing a null Boolean throws
     * on unboxing.
     */
    public static IjkHttpStreamPlayerFragment newInstance(Boolean isAlways) {
        IjkHttpStreamPlayerFragment fragment = new IjkHttpStreamPlayerFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_param1", isAlways);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the no-argument newInstance, the controller keeps its default
        // hidden state.
        if (getArguments() != null) {
            isAlwaysShowInPortrait = getArguments().getBoolean("key_param1", false);
        }
    }

    @Override
    public void enableTouchScale(boolean enableTouchScale) {
        this.enableTouchScale = enableTouchScale;
    }

    /**
     * Nothing is posted when the fragment is not attached to an activity, so playback does not
     * start in that case.
     */
    public void play(int delayMillis) {
        Activity activity = getActivity();
        if (activity != null) {
            mMainHandler.sendEmptyMessageDelayed(MSG_PLAY, delayMillis);
        }
    }
}
