/*
 * Lets the user pick a time range of a video and write that range to a new file. In onCreate it
 * takes the last TrimResult from the hosting VideoTrimActivity. loadVideoInfo then probes the
 * input with an FFmpeg task and a MediaMetadataRetriever on an I/O thread and builds a horizontal
 * RecyclerView of thumbnail cells, where each full cell stands for 10 s of video. The margins of
 * the two handles plus the strip's scroll offset are turned into startMs and endMs by
 * updateRangeFromScroll. The preview player is driven only through handler messages that seek,
 * play, pause and loop inside that range. Pressing next runs VideoTrimTask over the range. On
 * success it stores the length, speed factor and a thumbnail key in the TrimResult and calls the
 * activity's initTrimParams.
 */
package com.mibetro.midrive.app.gallery.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.shortvideo.task.AudioSpeedTask;
import com.mibetro.midrive.app.gallery.shortvideo.task.GetVideoInfoTask;
import com.mibetro.midrive.app.gallery.shortvideo.task.MuxAudioVideoTask;
import com.mibetro.midrive.app.gallery.shortvideo.task.VideoSpeedTask;
import com.mibetro.midrive.app.gallery.shortvideo.task.VideoTrimTask;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.CryptoUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ReflectUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;
import com.mibetro.midrive.remote.FFmpegVideoInfo;
import com.mibetro.midrive.remote.FFmpegVideoTrackInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.viewer.IjkVideoView;
import tv.danmaku.ijk.media.viewer.RsData;

import callback.Consumer2;

/**
 * Relies on BaseFragment for mSafeHandler, addDisposable, isInValid and the progress and snack
 * helpers. Every player action goes through handleMessage, so the touch, scroll and task callbacks
 * only post message codes.
 */
public class ShortVideoTrimFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Also the first part of every thumbnail key hash, so changing it changes all keys that
     * setupTimeline, extractFrameThumbnails and getSnappedStartKey produce.
     */
    private static final String TAG = "e";

    /**
     * Thumbnails are extracted every 5 s, but frame cells are keyed at multiples of FRAME_UNIT_MS
     * (10 s), so only every second extracted time has a cell with a matching key.
     */
    private static final int THUMBNAIL_INTERVAL_MS = 5000;
    private static final int FAST_SAMPLE_INTERVAL_MS = 4 * THUMBNAIL_INTERVAL_MS;
    /**
     * Private copy of the RecyclerView scroll state, kept so MSG_PAUSE is sent only when a drag
     * starts from rest.
     */
    private static final int SCROLL_IDLE = 0;
    private static final int SCROLL_DRAGGING = 1;
    private static final int SCROLL_SETTLING = 2;
    /**
     * Message codes read by handleMessage.
     */
    private static final int MSG_PLAY = 1;
    private static final int MSG_PAUSE = 2;
    private static final int MSG_SEEK = 3;
    private static final int MSG_CHECK_POSITION = 4;
    private static final int MSG_TRIM_DONE = 6;
    private static final int MSG_TRIM_FAIL = 7;

    /**
     * startTrim rejects ranges of MIN_TRIM_MS or less, so exactly 3000 ms is refused. The drag
     * methods keep the handle gap between the pixel widths of these two lengths.
     */
    private static final int MIN_TRIM_MS = 3000;
    private static final int MAX_TRIM_MS = 60000;
    private static final int FRAME_SLOTS = 6;
    /**
     * 60000 / 6 = 10000 ms per full-width cell, so the six cells that fit between the handles span
     * exactly the 60 s maximum.
     */
    private static final int FRAME_UNIT_MS = MAX_TRIM_MS / FRAME_SLOTS;

    private FFmpegVideoInfo videoInfo;
    /**
     * Selected range and total length in ms. endMs starts at the video duration, and
     * updateRangeFromScroll recomputes both from handle margins and scroll offset, clamping them
     * to 0..durationMs.
     */
    private long startMs, endMs, durationMs;
    private View leftHandle, rightHandle;
    private int screenWidth;
    private IjkVideoView videoView;
    /**
     * Volatile because extractFrameThumbnails reads the cell size on its I/O thread.
     */
    private volatile int frameWidthPx;
    private volatile int frameHeightPx;
    private TrimResult trimResult;
    private SwitchCompat rsSwitch;
    private boolean hasRsFile;
    private View speedContainer;
    private View speedSlowView;
    private View speedNormalView;
    private View speedFastView;
    private TextView selectedLengthView;
    private RecyclerView frameList;
    private int scrollState;
    private LinearLayoutManager frameLayoutManager;
    private FrameAdapter frameAdapter;
    /**
     * Created on the I/O thread in loadVideoInfo. It is also the lock that keeps a frame grab in
     * extractFrameThumbnails and release() in onDestroyView from overlapping.
     */
    private volatile MediaMetadataRetriever retriever;
    private PlaySpeed playSpeed = PlaySpeed.normal;
    private List<FrameItem> frameItems = new ArrayList<>();
    private HorizontalProgressDialog progressDialog;
    /**
     * True only when the first audio track's codec is AAC. trimVideo passes its negation to
     * VideoTrimTask, so a video with no audio passes true.
     */
    private boolean isAacAudio = false;
    /**
     * Taken from the view by reflection after openVideo; used only by setPlaySpeed, which checks
     * it for null.
     */
    private IjkMediaPlayer mediaPlayer;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    scrollState = SCROLL_IDLE;
                    mSafeHandler.sendEmptyMessage(MSG_PLAY);
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    if (scrollState == SCROLL_IDLE) {
                        mSafeHandler.sendEmptyMessage(MSG_PAUSE);
                    }
                    scrollState = SCROLL_DRAGGING;
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    scrollState = SCROLL_SETTLING;
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateRangeFromScroll(getScrollOffset());
            if (videoView != null) {
                mSafeHandler.removeMessages(MSG_SEEK);
                mSafeHandler.sendMessage(mSafeHandler.obtainMessage(MSG_SEEK, (int) startMs, 0));
            }
        }
    };

    /**
     * Right limit for the right handle's x. It is the strip width, capped at six cells, plus
     * sidePaddingPx. Example: 365 px of cells and 102 px padding give 467.
     */
    private int timelineWidthPx;

    /**
     * Widths of the leading and trailing spacer cells, which are also the widths of the left and
     * right handles. The right side takes the rounding remainder.
     */
    private volatile int rightPaddingPx;
    private volatile int sidePaddingPx;
    /**
     * Null when no gesture is active. Otherwise it holds the x of the pointer inside the touched
     * handle at ACTION_DOWN.
     */
    private Float touchStartX = null;
    private View.OnTouchListener handleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mSafeHandler.sendEmptyMessage(MSG_PAUSE);
                    touchStartX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    mSafeHandler.sendEmptyMessage(MSG_PLAY);
                    touchStartX = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchStartX != null) {
                        float moveOffset = event.getRawX() - touchStartX;
                        if (v.getId() == R.id.handler_left) {
                            dragLeftHandle(moveOffset);
                        } else {
                            dragRightHandle(moveOffset);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touchStartX = null;
                    break;
            }
            return true;
        }
    };

    /**
     * Attached only when setupRsSwitch finds the note file, so the Rs data has already been loaded
     * when this fires.
     */
    private void onRsCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            videoView.openRs();
        } else {
            videoView.stopRs();
        }
    }

    /**
     * Smallest allowed left margin for the left handle; both drag methods clamp to it.
     */
    private int leftBoundPx = 0;

    public static ShortVideoTrimFragment newInstance() {
        return new ShortVideoTrimFragment();
    }

    /**
     * Receives the list parsed by loadRsDataFromNote and turns Rs on at once. This matches the
     * switch, which setupRsSwitch checks whenever the file exists.
     */
    private void applyRsData(List rsData) throws Exception {
        videoView.setRsData(rsData);
        videoView.openRs();
    }

    /**
     * Uses the input path, the duration and the time in ms, so the same time in another file or at
     * another length gives a different key. Needs trimResult to be set.
     */
    public String getThumbnailKey(long time) {
        return CryptoUtils.md5Hex(TAG + trimResult.inputPath + durationMs + time);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        View root = inflater.inflate(R.layout.fragment_short_video_trim, container);
        initViews(root);
        loadVideoInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<TrimResult> results = getTrimActivity().getTrimResults();
        if (results != null && results.size() > 0) {
            trimResult = results.get(results.size() - 1);
        }
    }

    private void initViews(View root) {
        root.findViewById(R.id.trim_back).setOnClickListener(this);
        root.findViewById(R.id.trim_next).setOnClickListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Six cells fill the screen minus 34 dp on each side. Example: 1080 px wide with 34 dp =
        // 102 px gives (1080 - 204) / 6 = 146 px per cell.
        frameWidthPx = (int) ((screenWidth - DensityUtils.dpToPx(getResources(), 34.0F) * 2.0F) / FRAME_SLOTS);
        frameHeightPx = frameWidthPx;
        // Example: a 1081 px screen with 146 px cells leaves 205 px. The left side gets 102 px and
        // the right side 103 px, so the cells plus both paddings always add up to screenWidth.
        sidePaddingPx = (screenWidth - frameWidthPx * FRAME_SLOTS) / 2;
        rightPaddingPx = screenWidth - sidePaddingPx - FRAME_SLOTS * frameWidthPx;
        videoView = (IjkVideoView) root.findViewById(R.id.preview);
        frameList = (RecyclerView) root.findViewById(R.id.video_frame_list);
        leftHandle = root.findViewById(R.id.handler_left);
        rightHandle = root.findViewById(R.id.handler_right);
        speedContainer = root.findViewById(R.id.speed_container);
        speedSlowView = root.findViewById(R.id.speed_slow);
        speedNormalView = root.findViewById(R.id.speed_normal);
        speedFastView = root.findViewById(R.id.speed_fast);
        selectedLengthView = (TextView) root.findViewById(R.id.selected_length);
        speedSlowView.setOnClickListener(this);
        speedNormalView.setOnClickListener(this);
        speedFastView.setOnClickListener(this);
        speedNormalView.setSelected(true);
        // Each handle is as wide as its spacer cell. At zero margin, the left handle's right edge
        // then meets the first frame cell, and the right handle's left edge meets the end of the
        // sixth cell.
        ViewGroup.LayoutParams leftHandleParams = leftHandle.getLayoutParams();
        leftHandleParams.width = sidePaddingPx;
        leftHandle.setLayoutParams(leftHandleParams);
        ViewGroup.LayoutParams rightHandleParams = rightHandle.getLayoutParams();
        rightHandleParams.width = rightPaddingPx;
        rightHandle.setLayoutParams(rightHandleParams);
        leftHandle.setOnTouchListener(handleTouchListener);
        rightHandle.setOnTouchListener(handleTouchListener);
        frameLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        frameList.setLayoutManager(frameLayoutManager);
        frameList.setItemAnimator(null);
        frameAdapter = new FrameAdapter();
        frameList.setAdapter(frameAdapter);
        rsSwitch = (SwitchCompat) root.findViewById(R.id.sc_rs);
        setupRsSwitch();
    }

    /**
     * The listener is attached only after setChecked(true), so the initial check does not call
     * onRsCheckedChanged.
     */
    void setupRsSwitch() {
        hasRsFile = hasRsFileOnDisk();
        if (!hasRsFile) {
            rsSwitch.setVisibility(View.GONE);
        } else {
            rsSwitch.setVisibility(View.VISIBLE);
            rsSwitch.setChecked(true);
            rsSwitch.setOnCheckedChangeListener((compoundButton, b) -> onRsCheckedChanged(compoundButton, b));
        }
    }

    /**
     * trimResult.note is used as a file path, the same one hasRsFileOnDisk and exportRsVideo
     * check.
     */
    void loadRsDataFromNote() {
        RsData.parseRsData(trimResult.note, false, rsData -> applyRsData(rsData));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSafeHandler.removeMessages(MSG_CHECK_POSITION);
        if (retriever != null) {
            synchronized (retriever) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSafeHandler.sendEmptyMessage(MSG_PAUSE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSafeHandler.sendEmptyMessage(MSG_PLAY);
    }

    /**
     * x is the requested leftMargin of the left handle. If the gap to the right handle would leave
     * the min..max pixel range, the right handle is moved instead, capped at timelineWidthPx. When
     * that cap is hit, the left handle is pulled back. newRight stays -1 when the right handle
     * needs no change. Afterwards the range is recomputed and the preview seeks to the new
     * startMs.
     */
    private void dragLeftHandle(float x) {
        int maxWidth = getMaxTrimWidth();
        int minWidth = getMinTrimWidth();
        int handleWidth = leftHandle.getWidth();
        int rightHandleW = rightHandle.getWidth();
        float rightHandleX = rightHandle.getX();
        float newLeft = x < leftBoundPx ? leftBoundPx : x;
        float newRight = -1;
        // Pixels between the left handle's right edge and the right handle's left edge; this is
        // the selected span.
        float rangeW = rightHandleX - newLeft - handleWidth;
        // keep the selection between the minimum and maximum trim length
        if (rangeW > maxWidth) {
            // Example: with 146 px cells the max gap is 876 px, so a left handle at 0 and 102 px
            // wide puts the right handle at 978.
            newRight = newLeft + handleWidth + maxWidth;
            if (newRight > timelineWidthPx) {
                newRight = timelineWidthPx;
            }
        } else if (rangeW < minWidth) {
            newRight = newLeft + handleWidth + minWidth;
            if (newRight > timelineWidthPx) {
                newRight = timelineWidthPx;
                // Example: min gap 44 px, right handle at 467, left moved to 330. The gap is 35,
                // so the right handle would need 476. It is capped at 467, and the left handle
                // becomes 467 - 44 - 102 = 321.
                newLeft = newRight - minWidth - handleWidth;
                if (newLeft < leftBoundPx) {
                    newLeft = leftBoundPx;
                }
            }
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftHandle.getLayoutParams();
        layoutParams.leftMargin = Math.round(newLeft);
        leftHandle.setLayoutParams(layoutParams);
        if (newRight >= 0) {
            layoutParams = (LinearLayout.LayoutParams) rightHandle.getLayoutParams();
            // Turns the right handle's target x back into a right margin measured from the screen
            // edge.
            layoutParams.rightMargin = Math.round(screenWidth - newRight - rightHandleW);
            rightHandle.setLayoutParams(layoutParams);
        }
        updateRangeFromScroll(getScrollOffset());
        mSafeHandler.removeMessages(MSG_SEEK);
        mSafeHandler.sendMessage(mSafeHandler.obtainMessage(MSG_SEEK, (int) startMs, 0));
    }

    /**
     * Mirror of dragLeftHandle. x is the requested left edge of the right handle, clamped to
     * timelineWidthPx. The left handle is moved when the gap leaves min..max, and the right handle
     * is pushed back out if the left one hits leftBoundPx. The preview seeks to endMs, so the user
     * sees the frame at the new end.
     */
    private void dragRightHandle(float x) {
        int maxWidth = getMaxTrimWidth();
        int minWidth = getMinTrimWidth();
        int handleWidth = rightHandle.getWidth();
        int leftHandleW = leftHandle.getWidth();
        float leftHandleX = leftHandle.getX();
        float newRight = x > timelineWidthPx ? timelineWidthPx : x;
        float newLeft = -1;
        float rangeW = newRight - leftHandleX - leftHandleW;
        if (rangeW > maxWidth) {
            newLeft = newRight - leftHandleW - maxWidth;
            if (newLeft < leftBoundPx) {
                newLeft = leftBoundPx;
            }
        }
        if (rangeW < minWidth) {
            newLeft = newRight - leftHandleW - minWidth;
            if (newLeft < leftBoundPx) {
                newLeft = leftBoundPx;
                newRight = newLeft + leftHandleW + minWidth;
                if (newRight > timelineWidthPx) {
                    newRight = timelineWidthPx;
                }
            }
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rightHandle.getLayoutParams();
        layoutParams.rightMargin = Math.round(screenWidth - newRight - handleWidth);
        rightHandle.setLayoutParams(layoutParams);
        if (newLeft >= 0) {
            layoutParams = (LinearLayout.LayoutParams) leftHandle.getLayoutParams();
            layoutParams.leftMargin = Math.round(newLeft);
            leftHandle.setLayoutParams(layoutParams);
        }
        updateRangeFromScroll(getScrollOffset());
        mSafeHandler.removeMessages(MSG_SEEK);
        mSafeHandler.sendMessage(mSafeHandler.obtainMessage(MSG_SEEK, (int) endMs, 0));
    }

    public void loadVideoInfo() {
        // Removes the temporary files of an earlier run on this TrimResult before probing again.
        trimResult.deleteTempFiles();
        showCircleProgress();
        addDisposable(Observable.create(new ObservableOnSubscribe<FFmpegVideoInfo>() {
            @Override
            public void subscribe(ObservableEmitter<FFmpegVideoInfo> e) throws Exception {
                // Created here on the I/O thread, before the info task runs, so
                // extractFrameThumbnails can use it later.
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(trimResult.inputPath);
                new GetVideoInfoTask(getContext(), trimResult.inputPath, new FFmpegServiceClient.VideoInfoCallback() {
                    @Override
                    public void onResult(FFmpegVideoInfo videoInfo) {
                        // A callback that arrives after the subscription was disposed is dropped.
                        if (e.isDisposed()) {
                            return;
                        }
                        if (videoInfo != null) {
                            e.onNext(videoInfo);
                            e.onComplete();
                        } else {
                            // A null result becomes an error, which leads to showTrimError and
                            // leaving the screen.
                            e.onError(new Exception("parse videoInfo fail"));
                        }
                    }
                }).execute();
            }
        }).compose(RxSchedulers.ioMainTransformer()).subscribe(new Consumer2<FFmpegVideoInfo>() {
            @Override
            public void accept(FFmpegVideoInfo videoInfo) throws Exception {
                // The fragment may already be gone when the probe finishes.
                if (isInValid()) return;
                AppLogger.debugTag(TAG, "getVideoInfo:" + JSON.toJSONString(videoInfo));
                ShortVideoTrimFragment.this.videoInfo = videoInfo;
                // Only the first video track and the first audio track are read.
                if (videoInfo.hasVideoTracks()) {
                    FFmpegVideoTrackInfo videoTrackInfo = videoInfo.videoTracks[0];
                    trimResult.width = videoTrackInfo.width;
                    trimResult.height = videoTrackInfo.height;
                    trimResult.setHevc("hevc".equalsIgnoreCase(videoTrackInfo.codec));
                }
                if (videoInfo.hasAudioTracks()) {
                    if ("aac".equalsIgnoreCase(videoInfo.audioTracks[0].codec)) {
                        isAacAudio = true;
                    }
                }
                durationMs = videoInfo.durationMs;
                endMs = videoInfo.durationMs;
                AppLogger.debugTag(TAG, "video duration: " + durationMs);
                if (videoView != null) {
                    // The HEVC setting is applied before the path is set and the video opened.
                    videoView.enableMediacodechevc(trimResult.hevc);
                    videoView.setVideoPath(trimResult.inputPath);
                    videoView.openVideo();
                    loadRsDataFromNote();
                    // the player instance is only reachable through the view's private field
                    mediaPlayer = (IjkMediaPlayer) ReflectUtils.getFieldValue("tv.danmaku.ijk.media.viewer.IjkVideoView", videoView, "mMediaPlayer");
                    mediaPlayer.setLogEnabled(false);
                    videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer iMediaPlayer) {
                            // Reaching the end of the file restarts playback from startMs through
                            // MSG_PLAY.
                            mSafeHandler.sendEmptyMessage(MSG_PLAY);
                        }
                    });
                    getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }
                speedContainer.setVisibility(View.VISIBLE);
                // With a zero duration no thumbnails are extracted, and setupTimeline builds no
                // frame cells.
                if (durationMs > 0) {
                    frameAdapter.notifyDataSetChanged();
                    extractFrameThumbnails();
                }
                setupTimeline();
                hideCircleProgress();
            }
        }, new Consumer2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.errorTag(TAG, "getVideoInfo fail", throwable);
                showTrimError();
            }
        }));
    }

    private boolean hasRsFileOnDisk() {
        // An empty note or a path with no file behind it means no Rs data, which hides the switch.
        return !TextUtils.isEmpty(trimResult.note) && new File(trimResult.note).exists();
    }

    private void showTrimError() {
        // A null tip makes showErrorAndExit show the generic unsupported-video message.
        showErrorAndExit(null);
    }

    private void setupTimeline() {
        // Builds one FrameItem per 10 s of video. Example: 25000 ms gives full cells for 0 and
        // 10000 and a partial cell for 20000. The partial width is ceil(146 * 5000 / 10000) = 73
        // px, stored as viewType 75, for 365 px in total. The remainder is at least 1 ms, so a
        // partial type is always 3 or more and never collides with the full type 2.
        frameItems.clear();
        int frameW = 0;
        for (long t = 0; t < durationMs; ) {
            FrameItem item = new FrameItem();
            item.thumbnailKey = getThumbnailKey(t);
            t += FRAME_UNIT_MS;
            if (t <= durationMs) {
                item.viewType = 2;
                frameW += frameWidthPx;
            } else {
                // the last item only covers the remaining part of the video
                int trailingW = (int) Math.ceil(frameWidthPx * (durationMs - t + FRAME_UNIT_MS) * 1.0f / FRAME_UNIT_MS);
                item.viewType = trailingW + 2;
                frameW += trailingW;
            }
            frameItems.add(item);
        }
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) leftHandle.getLayoutParams();
        layoutParams.leftMargin = 0;
        leftHandle.setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) rightHandle.getLayoutParams();
        // A strip shorter than six cells puts the right handle at its end. Example: 876 - 365 =
        // 511 px right margin.
        if (frameW < getMaxTrimWidth()) {
            layoutParams.rightMargin = frameWidthPx * FRAME_SLOTS - frameW;
        } else {
            if (frameW < frameWidthPx * FRAME_SLOTS) {
                layoutParams.rightMargin = frameWidthPx * FRAME_SLOTS - getMaxTrimWidth();
            } else {
                layoutParams.rightMargin = 0;
            }
        }
        if (frameW < (frameWidthPx * FRAME_SLOTS)) {
            timelineWidthPx = frameW + sidePaddingPx;
        } else {
            timelineWidthPx = frameWidthPx * FRAME_SLOTS + sidePaddingPx;
        }
        // The listener is detached while the handles and scroll position are reset. The range is
        // then set directly from offset 0 and playback started before scroll events are handled
        // again.
        frameList.removeOnScrollListener(scrollListener);
        rightHandle.setLayoutParams(layoutParams);
        frameAdapter.notifyDataSetChanged();
        frameList.scrollToPosition(0);
        updateRangeFromScroll(0);
        mSafeHandler.sendEmptyMessage(MSG_PLAY);
        frameList.addOnScrollListener(scrollListener);
    }

    /**
     * left is the left handle's margin. right turns the right handle's margin into a strip x.
     * Pixels are converted at 10000 ms per cell. Example: right margin 511 gives right = 1080 -
     * 102 - 511 - 102 = 365, and endMs = 365 * 10000 / 146 = 25000. A scroll of 146 px adds 10000
     * ms to both ends. The displayed length comes from the unclamped pixel span.
     */
    private void updateRangeFromScroll(int scrollX) {
        int left = ((LinearLayout.LayoutParams) leftHandle.getLayoutParams()).leftMargin;
        int right = ((LinearLayout.LayoutParams) rightHandle.getLayoutParams()).rightMargin;
        right = screenWidth - sidePaddingPx - right - rightPaddingPx;
        updateSelectedLength((right - left) * FRAME_UNIT_MS * 1.0f / frameWidthPx);
        // The multiplication is done in long.
        startMs = (left + scrollX) * (long) FRAME_UNIT_MS / frameWidthPx;
        endMs = (right + scrollX) * (long) FRAME_UNIT_MS / frameWidthPx;
        if (startMs < 0) {
            startMs = 0;
        }
        if (endMs > durationMs) {
            endMs = durationMs;
        }
    }

    private boolean isNonNormalSpeed() {
        return playSpeed == PlaySpeed.slow || playSpeed == PlaySpeed.fast;
    }

    private int getMaxTrimWidth() {
        // Example: ceil(146 * 60000 / 10000) = 876 px, the full six-cell width.
        return (int) Math.ceil(frameWidthPx * MAX_TRIM_MS * 1.0f / FRAME_UNIT_MS);
    }

    private int getMinTrimWidth() {
        // Example: ceil(146 * 3000 / 10000) = ceil(43.8) = 44 px.
        return (int) Math.ceil(frameWidthPx * MIN_TRIM_MS * 1.0f / FRAME_UNIT_MS);
    }

    private int getScrollOffset() {
        // Position 0 is the leading spacer, so its offset is just how far it has scrolled off.
        // Later positions add the spacer and the full cells before them. Example: first visible
        // position 2 with left -30 gives 102 + 146 + 30 = 278 px. This assumes every cell before
        // it is full width, which holds because only the last frame cell can be partial.
        int position = frameLayoutManager.findFirstVisibleItemPosition();
        View v = frameLayoutManager.findViewByPosition(position);
        int offset;
        if (position <= 0) {
            offset = -v.getLeft();
        } else {
            offset = sidePaddingPx + frameWidthPx * (position - 1) - v.getLeft();
        }
        return offset;
    }

    public void startTrim() {
        // Pauses the preview first. The old companion file next to the output is deleted, so an
        // unchecked switch leaves none behind. Any open dialog is replaced, and the screen stays
        // on until MSG_TRIM_DONE or MSG_TRIM_FAIL.
        mSafeHandler.sendEmptyMessage(MSG_PAUSE);
        AppLogger.debugTag(TAG, "trim to file path: " + trimResult.outputPath + " range: " + startMs + " - " + endMs);
        if (endMs - startMs <= MIN_TRIM_MS) {
            showSnack(getString(R.string.video_trim_time_too_short));
            return;
        }
        FileUtil.deleteRecursively(FileUtil.getRsdFile(trimResult.outputPath));
        if (rsSwitch.isChecked() && hasRsFile) {
            exportRsVideo();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new HorizontalProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.video_triming));
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.hideCloseButton();
        frameList.setKeepScreenOn(true);
        progressDialog.setPercent("", 0);
        trimVideo();
    }

    private void exportRsVideo() {
        // Writes the part of the note file between startMs and endMs, with durationMs as its full
        // length, into the companion file of the output. It runs alongside trimVideo, and the trim
        // does not wait for it.
        File f = new File(trimResult.note);
        if (f.exists()) {
            List<Pair<File, Long>> list = new ArrayList<>();
            list.add(new Pair(f, durationMs));
            File dest = FileUtil.getRsdFile(trimResult.outputPath);
            RsData.combineRsData(list, startMs, endMs, dest).compose(RxSchedulers.ioMainTransformer()).subscribe(new io.reactivex.observers.DisposableObserver<Object>() {
                @Override
                public void onNext(@NonNull Object o) {

                }

                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }
    }

    private void trimVideo() {
        // Cuts startMs..endMs from the input into outputPath. Success and failure are posted as
        // messages, so the dialog and activity work happens in handleMessage.
        VideoTrimTask task = new VideoTrimTask(getContext(), new FFmpegServiceClient.CommandCallback() {

            @Override
            public void onFailure() {
                mSafeHandler.sendEmptyMessage(MSG_TRIM_FAIL);
            }

            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onSuccess() {
                mSafeHandler.sendEmptyMessage(MSG_TRIM_DONE);
            }
        }, trimResult.inputPath, trimResult.outputPath, startMs, endMs, !isAacAudio);
        task.execute();
    }

    private void trimVideoSpeed() {
        // When isVideoRotated is false, the speed task writes straight to outputPath and its
        // progress maps to 50..100 (40 becomes 70). Otherwise it writes tempSpeedVideoPath, maps
        // progress to 25..50, and continues with trimVideoTranscode.
        progressDialog.setProgress(25);
        VideoSpeedTask task;
        task = new VideoSpeedTask(getContext(), new FFmpegServiceClient.CommandCallback() {

            @Override
            public void onFailure() {
                mSafeHandler.sendEmptyMessage(MSG_TRIM_FAIL);
            }

            @Override
            public void onProgress(int progress) {
                if (!isVideoRotated()) {
                    progressDialog.setProgress(progress * 50 / 100 + 50);
                } else {
                    progressDialog.setProgress(progress * 25 / 100 + 25);
                }
            }

            @Override
            public void onSuccess() {
                if (!isVideoRotated()) {
                    mSafeHandler.sendEmptyMessage(MSG_TRIM_DONE);
                } else {
                    trimVideoTranscode();
                }
            }
        }, trimResult.tempVideoPath, !isVideoRotated() ? trimResult.outputPath : trimResult.tempSpeedVideoPath, playSpeed, endMs - startMs);
        // Runs the speed task on a new thread, while the other tasks use execute().
        new Thread(task).start();
    }

    private void trimVideoTranscode() {
        // Makes the sped-up audio from tempVideoPath, with progress mapped to 50..75. If no audio
        // file came out, the sped-up video is moved into outputPath after any old output is
        // deleted, so the rename has a free target.
        progressDialog.setProgress(50);
        AudioSpeedTask task = new AudioSpeedTask(getContext(), new FFmpegServiceClient.CommandCallback() {

            @Override
            public void onFailure() {
                mSafeHandler.sendEmptyMessage(MSG_TRIM_FAIL);
            }

            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(50 + progress * 25 / 100);
            }

            @Override
            public void onSuccess() {
                if (new File(trimResult.tempSpeedAudioPath).exists()) {
                    trimVideoCopy();
                } else {
                    File speedVideoFile = new File(trimResult.tempSpeedVideoPath);
                    File outputFile = new File(trimResult.outputPath);
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    if (speedVideoFile.exists()) {
                        speedVideoFile.renameTo(outputFile);
                    }
                    mSafeHandler.sendEmptyMessage(MSG_TRIM_DONE);
                }
            }
        }, trimResult.tempVideoPath, trimResult.tempSpeedAudioPath, playSpeed);
        task.execute();
    }

    private void trimVideoCopy() {
        // Muxes the sped-up video and audio into outputPath, with progress mapped to 75..100.
        progressDialog.setProgress(75);
        MuxAudioVideoTask task = new MuxAudioVideoTask(getContext(), new FFmpegServiceClient.CommandCallback() {

            @Override
            public void onFailure() {
                mSafeHandler.sendEmptyMessage(MSG_TRIM_FAIL);
            }

            @Override
            public void onProgress(int progress) {
                progressDialog.setProgress(75 + progress * 25 / 100);
            }

            @Override
            public void onSuccess() {
                mSafeHandler.sendEmptyMessage(MSG_TRIM_DONE);
            }
        }, trimResult.tempSpeedVideoPath, trimResult.tempSpeedAudioPath, trimResult.outputPath);
        task.execute();
    }

    private void updateSelectedLength(float lengthMs) {
        // Lengths under 1 s show as "1s". Example: 25000 ms rounds to "25s" and shows green. 3400
        // ms rounds to 3 and shows red. Green needs a rounded value from 4 to 60 s.
        if (lengthMs < 1000) {
            lengthMs = 1000;
        }
        lengthMs /= 1000f;
        int roundedSeconds = Math.round(lengthMs);
        String lenStr = roundedSeconds + "s";
        String selectedLen = getString(R.string.video_trim_selected, lenStr);
        SpannableString spannableString = new SpannableString(selectedLen);
        // Colors only the first occurrence of the length text in the formatted string.
        int lenStart = selectedLen.indexOf(lenStr);
        int color = R.color.auxiliary_remind_red;
        if (roundedSeconds <= MAX_TRIM_MS / 1000 && roundedSeconds > MIN_TRIM_MS / 1000) {
            color = R.color.auxiliary_remind_green;
        }
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), color)), lenStart, lenStart + lenStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        selectedLengthView.setText(spannableString);
    }

    private void setPlaySpeed(PlaySpeed speed) {
        // Does nothing when the speed is unchanged. The 0.5, 1 and 2 factors here match the ones
        // MSG_TRIM_DONE stores in the TrimResult.
        if (playSpeed != speed) {
            playSpeed = speed;
            speedSlowView.setSelected(false);
            speedNormalView.setSelected(false);
            speedFastView.setSelected(false);
            float videoSpeed = 1;
            switch (playSpeed) {
                case slow:
                    videoSpeed = 0.5f;
                    speedSlowView.setSelected(true);
                    break;
                case normal:
                    speedNormalView.setSelected(true);
                    break;
                case fast:
                    videoSpeed = 2f;
                    speedFastView.setSelected(true);
                    break;
            }
            if (mediaPlayer != null) {
                mediaPlayer.setSpeed(videoSpeed);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.trim_back) {
            getActivity().onBackPressed();
        } else if (view.getId() == R.id.trim_next) {
            startTrim();
        } else if (view.getId() == R.id.speed_slow) {
            setPlaySpeed(PlaySpeed.slow);
        } else if (view.getId() == R.id.speed_normal) {
            setPlaySpeed(PlaySpeed.normal);
        } else if (view.getId() == R.id.speed_fast) {
            setPlaySpeed(PlaySpeed.fast);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Always restarts from startMs. The pending check is removed before a new one is
            // queued, so only one position loop runs.
            case MSG_PLAY:
                if (videoView != null) {
                    AppLogger.debugTag(TAG, "MSG_PLAY" + (int) startMs);
                    videoView.seekTo((int) startMs);
                    videoView.start();
                    mSafeHandler.removeMessages(MSG_CHECK_POSITION);
                    mSafeHandler.sendEmptyMessageDelayed(MSG_CHECK_POSITION, 100);
                }
                break;
            case MSG_PAUSE:
                if (videoView != null) {
                    AppLogger.debugTag(TAG, "MSG_PAUSE");
                    videoView.pause();
                }
                mSafeHandler.removeMessages(MSG_CHECK_POSITION);
                break;
            // Seeking cancels the loop check, so the preview stays on the sought frame while a
            // handle or the strip moves.
            case MSG_SEEK:
                if (videoView != null) {
                    AppLogger.debugTag(TAG, "MSG_SEEK" + msg.arg1);
                    videoView.seekTo(msg.arg1);
                }
                mSafeHandler.removeMessages(MSG_CHECK_POSITION);
                break;
            case MSG_CHECK_POSITION:
                // loop playback inside the selected range
                if (videoView.getCurrentPosition() >= endMs) {
                    videoView.seekTo((int) startMs);
                }
                // The loop reschedules itself every 100 ms until MSG_PAUSE, MSG_SEEK or
                // onDestroyView removes it. Example: with a 10000..25000 range, any poll at 25000
                // or later jumps back to 10000.
                mSafeHandler.sendEmptyMessageDelayed(MSG_CHECK_POSITION, 100);
                break;
            case MSG_TRIM_DONE:
                // Stores the unscaled range length and the chosen speed factor. Example:
                // 10000..25000 at fast gives length 15000 and speed 2.
                long newDuration = endMs - startMs;
                float speed = 1;
                switch (playSpeed) {
                    case slow:
                        speed = 0.5f;
                        break;
                    case fast:
                        speed = 2f;
                        break;
                }
                trimResult.setThumbFrameKey(getSnappedStartKey());
                trimResult.setLength(newDuration);
                trimResult.setSpeed(speed);
                progressDialog.dismiss();
                frameList.setKeepScreenOn(false);
                getTrimActivity().initTrimParams();
                break;
            case MSG_TRIM_FAIL:
                // Restarts the preview, then picks the storage message when the activity reports
                // too little space.
                mSafeHandler.sendEmptyMessage(MSG_PLAY);
                progressDialog.dismiss();
                frameList.setKeepScreenOn(false);
                if (!getTrimActivity().hasEnoughStorage()) {
                    getTrimActivity().showSnack(getString(com.mibetro.midrive.base.R.string.download_storage_unavailable));
                } else {
                    getTrimActivity().showSnack(getString(R.string.video_trim_fail));
                }
                break;
        }
    }

    public String getSnappedStartKey() {
        // Rounds startMs down to the 5 s grid used for extraction, so the key matches a cached
        // thumbnail. Example: 12345 gives 10000. A start past the duration uses the rounded-down
        // duration.
        long keyMs = 0;
        if (startMs >= 0) {
            keyMs = startMs > durationMs ? durationMs / THUMBNAIL_INTERVAL_MS : startMs / THUMBNAIL_INTERVAL_MS;
            keyMs *= THUMBNAIL_INTERVAL_MS;
        }
        return getThumbnailKey(keyMs);
    }

    private void extractFrameThumbnails() {
        // On an I/O thread, grabs a frame every 5 s that is not already cached, caches it and
        // emits its time. The main thread then refreshes the matching cell. The loop ends when the
        // subscription is disposed, the activity is gone, or the next step would pass the
        // duration.
        addDisposable(Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> e) throws Exception {
                int w = frameWidthPx;
                int h = frameHeightPx;
                // Example: 146 x 146 = 21316 px keeps the cell size, while 250 x 250 would be
                // capped to 200 x 200.
                if (w * h > 200 * 200) {
                    w = 200;
                    h = 200;
                }
                // Time 0 is always tried. Example: 12000 ms covers 0, 5000 and 10000, then stops
                // because 15000 > 12000.
                for (long time = 0; ; time += THUMBNAIL_INTERVAL_MS) {
                    if (e.isDisposed()) {
                        break;
                    }
                    VideoTrimActivity activity = getTrimActivity();
                    if (activity == null) {
                        break;
                    }
                    String thumbnailKey = getThumbnailKey(time);
                    Bitmap reuseBitmap = activity.loadCachedBitmap(thumbnailKey);
                    if (reuseBitmap == null) {
                        Bitmap bitmap;
                        // Holds the same lock as onDestroyView, so release cannot interrupt a
                        // grab.
                        synchronized (retriever) {
                            bitmap = retriever.getFrameAtTime(
                                    time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            // Falls back to the sync frame before the time when the closest one
                            // gives nothing.
                            if (bitmap == null) {
                                bitmap = retriever.getFrameAtTime(
                                        time * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                            }
                        }
                        bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);
                        if (bitmap != null) {
                            activity.cacheBitmap(thumbnailKey, bitmap);
                            e.onNext(time);
                        }
                    }
                    if (time + THUMBNAIL_INTERVAL_MS > durationMs) {
                        e.onComplete();
                        break;
                    }
                }
            }
        }).compose(RxSchedulers.ioMainTransformer()).subscribe(new Consumer2<Long>() {
            @Override
            public void accept(Long time) throws Exception {
                if (isInValid()) return;
                // Maps the time to a cell by the current speed, plus one for the leading spacer.
                // Example: at normal speed, 20000 gives pos 2 and refreshes position 3, the cell
                // keyed at 20000. A time off the grid leaves pos 0 and refreshes position 1.
                int pos = 0;
                switch (playSpeed) {
                    case slow:
                        if (time % THUMBNAIL_INTERVAL_MS == 0) {
                            pos = (int) (time / THUMBNAIL_INTERVAL_MS);
                        }
                        break;
                    case normal:
                        if (time % (THUMBNAIL_INTERVAL_MS * 2) == 0) {
                            pos = (int) (time / (THUMBNAIL_INTERVAL_MS * 2));
                        }
                        break;
                    case fast:
                        if (time % FAST_SAMPLE_INTERVAL_MS == 0) {
                            pos = (int) (time / FAST_SAMPLE_INTERVAL_MS);
                        }
                        break;
                }
                frameAdapter.notifyItemChanged(pos + 1);
            }
        }, new Consumer2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.debug(TAG, throwable);
            }
        }));
    }

    public VideoTrimActivity getTrimActivity() {
        // Returns null once the fragment is detached; the extraction loop checks for this to stop.
        return (VideoTrimActivity) getActivity();
    }

    public enum PlaySpeed {slow, normal, fast}

    /**
     * viewType 2 is a full cell. A larger value is a partial cell whose width is viewType - 2.
     */
    class FrameItem {
        int viewType;
        String thumbnailKey;
    }

    private boolean isVideoRotated() {
        // True when no video info is loaded or the video has audio tracks. trimVideoSpeed uses it
        // to choose between the direct path and the multi-step path.
        return videoInfo != null ? videoInfo.hasAudioTracks() : true;
    }

    private void showErrorAndExit(String tips) {
        // Every step checks for null, so it can run before the views or the dialog exist. It only
        // shows the snack and goes back while the activity is still attached.
        hideCircleProgress();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (frameList != null) {
            frameList.setKeepScreenOn(false);
        }
        if (getTrimActivity() != null) {
            if (TextUtils.isEmpty(tips)) {
                getTrimActivity().showSnack(getString(R.string.video_trim_unsurport));
            } else {
                getTrimActivity().showSnack(tips);
            }
            getActivity().onBackPressed();
        }
    }

    /**
     * Sizes a cell by its view type: 0 is the leading spacer, 1 the trailing spacer and 2 a full
     * frame. A larger type is a partial frame.
     */
    class FrameViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnailView;

        public FrameViewHolder(View itemView, int viewType) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (viewType == 0) {
                layoutParams.width = sidePaddingPx;
                layoutParams.height = frameHeightPx;
                itemView.setLayoutParams(layoutParams);
            } else if (viewType == 1) {
                layoutParams.width = rightPaddingPx;
                layoutParams.height = frameHeightPx;
                itemView.setLayoutParams(layoutParams);
            } else if (viewType == 2) {
                layoutParams.width = frameWidthPx;
                layoutParams.height = frameHeightPx;
                itemView.setLayoutParams(layoutParams);
                thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
            } else {
                // view types above 2 carry the width of a partial frame
                layoutParams.width = viewType - 2;
                layoutParams.height = frameHeightPx;
                itemView.setLayoutParams(layoutParams);
                thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
                ViewGroup.LayoutParams lp = thumbnailView.getLayoutParams();
                lp.width = frameWidthPx;
                lp.height = frameHeightPx;
                thumbnailView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Position 0 is the leading spacer and the last position the trailing spacer. The positions
     * between map to frameItems[position - 1]. Example: three frame items give five positions.
     */
    class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0 || viewType == 1) {
                return new FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_short_video_item_empty, parent, false), viewType);
            } else {
                return new FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_short_video_item, parent, false), viewType);
            }
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            // Spacer cells have no thumbnail view, so only frame cells are bound.
            if (getItemViewType(position) >= 2) {
                FrameItem item = frameItems.get(position - 1);
                getTrimActivity().loadThumbnail(holder.thumbnailView, item.thumbnailKey);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == getItemCount() - 1) {
                return 1;
            } else {
                return frameItems.get(position - 1).viewType;
            }
        }

        @Override
        public int getItemCount() {
            return frameItems.size() + 2;
        }
    }
}
