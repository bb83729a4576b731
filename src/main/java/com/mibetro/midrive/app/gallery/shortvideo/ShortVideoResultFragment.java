/*
 * Lets the user pick a cover frame from a trimmed video and returns it as a PNG. The trim
 * parameters come from the hosting VideoTrimActivity in onCreate; createView builds the layout,
 * and parseVideoInfo reads the video's size and duration before the six-frame strip and the large
 * preview are filled. Dragging the frame over the strip maps the finger's position to a timestamp
 * that loadFrame shows, and "next" writes that frame to cover.png. Decoded frames go into the
 * activity's bitmap cache under keys from buildCachePath, shared by the adapter, the strip loader,
 * the preview and the cover writer, and all decoding goes through one MediaMetadataRetriever.
 */
package com.mibetro.midrive.app.gallery.shortvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.shortvideo.task.GetVideoInfoTask;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.CryptoUtils;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.ffmpeg.FFmpegServiceClient;
import com.mibetro.midrive.remote.FFmpegVideoInfo;
import com.mibetro.midrive.remote.FFmpegVideoTrackInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ShortVideoResultFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = "b";

    private static final int FRAME_COUNT = 6;
    private RecyclerView thumbList;
    private View thumbFrame;
    private View leftEdge;
    private ImageView thumbnail;

    private View thumbContainer;

    private FrameAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Created on the I/O thread in parseVideoInfo and read by every later frame extraction;
     * volatile so later background tasks see the instance.
     */
    private volatile MediaMetadataRetriever retriever;

    /**
     * Width in pixels of one strip cell and of the draggable frame, set in initViews and read by
     * each FrameViewHolder.
     */
    private volatile float frameWidth;
    private int leftPadding;
    /**
     * Range in pixels over which the left side of the draggable frame can move: five cell widths,
     * since the frame itself covers the sixth.
     */
    private int trackWidth;
    // DisplayMetrics
    private float screenWidth;
    /**
     * Touch x inside the draggable frame at ACTION_DOWN; null while no drag is active.
     */
    private Float touchStartX = null;

    /**
     * Timestamp of the preview load now running, or null when none runs.
     */
    private Long pendingPosition;
    /**
     * Latest timestamp requested while a load was running; each new request overwrites the
     * previous one.
     */
    private Long nextPosition;

    private long videoDuration;

    private Disposable thumbDisposable;
    private int videoWidth;
    private int videoHeight;
    /**
     * Selected cover time in milliseconds, from 0 to videoDuration.
     */
    private long currentPosition = 0;

    private VideoTrimActivity.TrimParams trimInfo;

    /**
     * Random per instance, so the cache keys of one fragment never match another's.
     */
    private String sessionId;

    /**
     * Returns an MD5 hex cache key, not a file path, built from TAG, the session id and the
     * timestamp in milliseconds. The "big" suffix keeps preview-sized frames apart from
     * strip-sized frames at the same timestamp; onBindViewHolder and loadThumbnails must pass the
     * same timestamp for a strip cell or the cell never finds its frame.
     */
    public String buildCachePath(long timestamp, boolean isThumb){
        String uniqueCacheKey = TAG + sessionId + timestamp;
        if(isThumb){
            uniqueCacheKey = uniqueCacheKey + "big";
        }
        return CryptoUtils.md5Hex(uniqueCacheKey);
    }



    public VideoTrimActivity getTrimActivity(){
        return (VideoTrimActivity)getActivity();
    }

    public ShortVideoResultFragment() {
        this.sessionId = UUID.randomUUID().toString();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed before createView, which parses trimInfo.resultFile; the cast in getTrimActivity
        // expects the host to be a VideoTrimActivity.
        this.trimInfo = getTrimActivity().getTrimParams();
    }

    private void initViews(View view) {
        view.findViewById(R.id.result_return).setOnClickListener(this);
        view.findViewById(R.id.result_next).setOnClickListener(this);
        thumbContainer = view.findViewById(R.id.thumb_container);
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        // Six cells fill the screen minus 20 dp on each side. Example: 1080 px wide at density 3
        // gives (1080 − 120) / 6 = 160 px per cell, leftPadding 60, rightPadding 60 and trackWidth
        // 800.
        frameWidth = (int) ((screenWidth - 2 * DensityUtils.dpToPx(getResources(), 20)) / 6f);
        leftPadding = (int) ((screenWidth - 6 * frameWidth) / 2f);
        // rightPadding takes whatever truncation left over, so both paddings plus six cells add up
        // to the screen width.
        int rightPadding = (int) (screenWidth - 6 * frameWidth - leftPadding);
        trackWidth = (int) frameWidth * 5;
        thumbContainer.setPadding(leftPadding, 0, rightPadding, 0);
        thumbList = view.findViewById(R.id.thumb_list);
        thumbFrame = view.findViewById(R.id.thumb_frame);
        leftEdge = view.findViewById(R.id.left_edge);
        thumbnail = view.findViewById(R.id.thumbnail);

        ViewGroup.LayoutParams lp = thumbFrame.getLayoutParams();
        lp.width = (int) frameWidth;
        thumbFrame.setLayoutParams(lp);
        thumbFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchStartX != null) {
                            // rawX minus the grab offset inside the frame gives the screen x of
                            // the frame's left side, so the finger keeps the same spot inside the
                            // frame while dragging.
                            float deltaX = event.getRawX() - touchStartX;
                            // 滑动
                            moveLeftEdge(deltaX);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        touchStartX = null;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touchStartX = null;
                        break;
                }
                // Consuming every event, DOWN included, keeps the MOVE and UP events of the
                // gesture coming to this listener.
                return true;
            }
        });
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        thumbList.setLayoutManager(layoutManager);
        thumbList.setItemAnimator(null);
        adapter = new FrameAdapter();
        thumbList.setAdapter(adapter);
    }

    public static ShortVideoResultFragment newInstance() {
        return new ShortVideoResultFragment();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_short_video_result, container);
        initViews(view);
        // Parsing starts only after initViews, because its result handler sizes and fills the
        // views found there.
        parseVideoInfo(trimInfo.resultFile);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.result_return){
            // Drops messages still queued on the handler before leaving.
            mSafeHandler.removeCallbacksAndMessages(null);
            getActivity().onBackPressed();
        }else if(v.getId() == R.id.result_next){
            saveCover();
        }
    }

    private void saveCover() {
        // Stops the strip loader so it no longer competes for the retriever, and clears
        // nextPosition so no queued preview load starts afterwards.
        if (null != thumbDisposable && !thumbDisposable.isDisposed()) {
            thumbDisposable.dispose();
        }
        nextPosition = null;
        showCircleProgress();
        addDisposable(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // cover.png in the activity's trim directory is replaced on each save.
                String retPath = getTrimActivity().trimDir+"/cover.png";
                File f = new File(retPath);
                if(!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                if(f.exists()){
                    f.delete();
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(f);
                    // Reuses the preview-sized frame cached for currentPosition when present;
                    // otherwise it decodes one at most 480 px wide, e.g. 1920×1080 gives 480×270
                    // while 640×360 stays at native size.
                    String uniqueCacheKey = buildCachePath(currentPosition, true);
                    Bitmap bitmap = getTrimActivity().loadCachedBitmap(uniqueCacheKey);
                    if(bitmap == null) {
                        int thumbWidth = videoWidth>480 ? 480 : videoWidth;
                        int thumbHeight = videoWidth > 480 ? 480 * videoHeight / videoWidth : videoHeight;
                        bitmap = extractFrameAt(currentPosition, thumbWidth, thumbHeight);
                    }
                    // PNG is lossless, so the quality argument of 70 has no effect.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 70, out)) {
                        out.flush();
                    }

                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        out.close();
                    } catch (Exception e1) {
                    }
                }
                // If the subscription was disposed while writing, nothing is emitted and the
                // activity is not finished.
                if (e.isDisposed()) {
                    return;
                }
                e.onNext(retPath);
                e.onComplete();
            }
        }).compose(RxSchedulers.<String>ioMainTransformer()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String retPath) throws Exception {
                hideCircleProgress();
                if(null != getTrimActivity()){
                    AppLogger.debugTag(TAG, "capture thumb to file path: " + retPath);
                    // The activity receives the cover path as its result.
                    getTrimActivity().finishWithResult(retPath);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                hideCircleProgress();
                AppLogger.debug(TAG, throwable);
            }
        }));
    }

    /**
     * The item view's width is forced to frameWidth, so six items span 6 × frameWidth, the width
     * left between thumbContainer's paddings.
     */
    class FrameViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public FrameViewHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = (int) frameWidth;
            itemView.setLayoutParams(lp);
            image = itemView.findViewById(R.id.thumbnail);
        }
    }

    class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {
        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_short_video_item, parent, false);
            return new FrameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            // Cell i shows the frame at i fifths of the duration, e.g. 10,000 ms gives 0, 2000, …,
            // 10,000 ms for the six cells; this formula must match loadThumbnails so bound cells
            // find the frames it cached.
            long timestamp = videoDuration * position / 5;
            if(timestamp > videoDuration){
                timestamp = videoDuration;
            }
            String uniqueCacheKey = buildCachePath(timestamp, false);
            // Binding only reads the cache; a cell is bound again once loadThumbnails caches its
            // frame and calls notifyItemChanged.
            getTrimActivity().loadThumbnail(holder.image, uniqueCacheKey);
        }

        @Override
        public int getItemCount() {
            return FRAME_COUNT;
        }
    }

    /**
     * Maps the frame's left-side screen x to a strip offset and a time. With leftPadding 60,
     * trackWidth 800 and a 10,000 ms video, x = 460 gives width 400 and currentPosition 5000 ms; x
     * below 60 clamps to 0 ms and x above 860 clamps to the end.
     */
    private void moveLeftEdge(float x) {
        int width = (int) (x - leftPadding);
        if (width < 0) {
            width = 0;
        }
        if (width > trackWidth) {
            width = trackWidth;
        }
        ViewGroup.LayoutParams lp = leftEdge.getLayoutParams();
        lp.width = width;
        leftEdge.setLayoutParams(lp);
        // The int width is promoted to long before multiplying by videoDuration, so the product
        // does not overflow for long videos before the division.
        currentPosition = width * videoDuration / trackWidth;
        loadFrame(currentPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops messages still queued on the handler once the view is gone.
        mSafeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads the track size and duration through GetVideoInfoTask on a background thread, then
     * sizes the preview and starts the first preview and strip loads on the main thread. A null
     * result, an error or a video with no video track leads to showUnsupportedVideo, which leaves
     * the screen.
     */
    private void parseVideoInfo(final String videoPath) {
        showCircleProgress();
        addDisposable(Observable.create(new ObservableOnSubscribe<FFmpegVideoInfo>() {
            @Override
            public void subscribe(ObservableEmitter<FFmpegVideoInfo> e) throws Exception {
                // Opened here so it is ready before any frame extraction, which only starts after
                // this observable emits.
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);

                new GetVideoInfoTask(getContext(), videoPath, new FFmpegServiceClient.VideoInfoCallback() {
                    @Override
                    public void onResult(FFmpegVideoInfo videoInfo) {
                        // The callback may arrive after disposal; emitting is then skipped.
                        if (e.isDisposed()) {
                            return;
                        }
                        if(null != videoInfo){
                            e.onNext(videoInfo);
                            e.onComplete();
                        }else{
                            e.onError(new Exception("parse videoInfo fail"));
                        }
                    }
                }).execute();
            }
        }).compose(RxSchedulers.<FFmpegVideoInfo>ioMainTransformer()).subscribe(new Consumer<FFmpegVideoInfo>() {
            @Override
            public void accept(FFmpegVideoInfo videoInfo) throws Exception {
                FFmpegVideoTrackInfo[] videoTracks = videoInfo.videoTracks;
                if(videoTracks.length>0){
                    videoWidth = videoTracks[0].width;
                    videoHeight = videoTracks[0].height;
                    videoDuration = videoInfo.durationMs;
                    AppLogger.debugTag(TAG, "video duration: " + videoDuration);
                    float defaultWidth = thumbnail.getWidth();
                    float defaultheight = thumbnail.getHeight();
                    int resultWidth;
                    int resultHeight;
                    // Fits the video's aspect ratio inside the preview's current size. Example: a
                    // 1000×800 view (1.25) and a 1920×1080 video (1.78) take the else branch,
                    // giving 1000×562.
                    if((defaultWidth/defaultheight) > (1.0f*videoWidth/videoHeight)){
                        resultHeight = (int)defaultheight;
                        resultWidth = (int)(defaultheight * videoWidth / videoHeight);
                    }else{
                        resultWidth = (int)defaultWidth;
                        resultHeight = (int)(defaultWidth * videoHeight / videoWidth);
                    }
                    ViewGroup.LayoutParams lp = thumbnail.getLayoutParams();
                    lp.width = resultWidth;
                    lp.height = resultHeight;
                    thumbnail.setLayoutParams(lp);
                    if (videoDuration > 0) {
                        adapter.notifyDataSetChanged();
                        // currentPosition is still 0 here, so the preview starts at the first
                        // frame.
                        loadFrame(currentPosition);
                        loadThumbnails();
                    }
                    hideCircleProgress();
                }else{
                    showUnsupportedVideo();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.errorTag(TAG, "getVideoInfo fail", throwable);
                showUnsupportedVideo();
            }
        }));
    }

    /**
     * Shows a snackbar and leaves the screen; does nothing once the fragment has no activity.
     */
    private void showUnsupportedVideo() {
        if(null != getTrimActivity()) {
            getTrimActivity().showSnack(getString(R.string.video_trim_unsurport));
            getActivity().onBackPressed();
        }
    }

    // Only one frame load runs at a time; the latest request made meanwhile waits in nextPosition.
    private void loadFrame(final long timestamp) {
        // A request arriving during a load only replaces nextPosition, so rapid drags decode at
        // most the running frame plus the last one asked for.
        if (null != pendingPosition) {
            nextPosition = timestamp;
        } else {
            pendingPosition = timestamp;
            addDisposable(Observable.create(new ObservableOnSubscribe<Bitmap>() {
                @Override
                public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                    // pendingPosition is read on the background thread; it stays set until the
                    // main-thread handler clears it, so it still holds the requested timestamp.
                    String uniqueCacheKey = buildCachePath(pendingPosition, true);
                    if (e.isDisposed()) {
                        return;
                    }
                    Bitmap bitmap = getTrimActivity().loadCachedBitmap(uniqueCacheKey);
                    if (bitmap == null) {
                        // Same 480 px width cap as saveCover, so both produce and reuse the same
                        // "big" cache entries.
                        int thumbWidth = videoWidth>480 ? 480 : videoWidth;
                        int thumbHeight = videoWidth > 480 ? 480 * videoHeight / videoWidth : videoHeight;
                        bitmap = extractFrameAt(pendingPosition, thumbWidth, thumbHeight);
                        if(null != bitmap && null != getTrimActivity()){
                            getTrimActivity().cacheBitmap(uniqueCacheKey, bitmap);
                        }
                        e.onNext(bitmap);
                    }else{
                        e.onNext(bitmap);
                    }
                    e.onComplete();
                }
            }).compose(RxSchedulers.<Bitmap>ioMainTransformer()).subscribe(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) throws Exception {
                    if(null != getTrimActivity()){
                        thumbnail.setImageBitmap(bitmap);
                        pendingPosition = null;
                        if (null != nextPosition) {
                            // pendingPosition was cleared just before, so loadFrame starts the
                            // queued timestamp as a new load instead of queueing it again.
                            loadFrame(nextPosition);
                            nextPosition = null;
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    AppLogger.debug(TAG, throwable);
                    // A failure also frees the slot so the queued request still runs.
                    pendingPosition = null;
                    if (null != nextPosition) {
                        loadFrame(nextPosition);
                        nextPosition = null;
                    }
                }
            }));
        }
    }

    /**
     * Decodes the frame at position milliseconds; MediaMetadataRetriever takes microseconds, hence
     * × 1000. It tries the closest sync frame, then the previous one; API 27 and newer scale while
     * decoding, older releases decode at full size and crop-scale with ThumbnailUtils. If both
     * attempts fail, a light grey placeholder 160 px wide with the video's aspect is returned,
     * e.g. 160×90 for 1920×1080, so the result is never null.
     */
    private Bitmap extractFrameAt(final long position, final int width, final int height) {
        Bitmap frameBitmap = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            frameBitmap = retriever.getScaledFrameAtTime(position * 1000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
            if(frameBitmap == null) {
                frameBitmap = retriever.getScaledFrameAtTime(position * 1000,
                        MediaMetadataRetriever.OPTION_PREVIOUS_SYNC, width, height);
            }
        }else{
            frameBitmap = retriever.getFrameAtTime(position * 1000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if(frameBitmap == null) {
                frameBitmap = retriever.getFrameAtTime(position * 1000,
                        MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            }
            if(frameBitmap != null) {
                frameBitmap = ThumbnailUtils.extractThumbnail(frameBitmap, width, height);
            }
        }
        if(frameBitmap == null){
            frameBitmap = Bitmap.createBitmap(160, 160 * videoHeight/videoWidth, Bitmap.Config.RGB_565);
            frameBitmap.eraseColor(Color.parseColor("#E1E1E1"));
        }
        return frameBitmap;
    }

    /**
     * Decodes the six strip frames on a background thread and caches them, emitting each newly
     * cached index so the main thread rebinds that cell. Frames found already cached are not
     * emitted, since binding already showed them. The subscription is kept in thumbDisposable so
     * saveCover can stop it.
     */
    private void loadThumbnails() {
        thumbDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // Strip frames are 82 dp tall capped at 200 px, with width following the video's
                // aspect: at density 3, 246 px caps to 200, and a 1920×1080 video gives 355×200.
                int thumbHeight = (int) DensityUtils.dpToPx(getResources(), 82f);
                if(thumbHeight > 200) {
                    thumbHeight = 200;
                }
                int thumbWidth = thumbHeight * videoWidth/videoHeight;
                for (int i = 0; i < FRAME_COUNT; i++) {
                    // Checked before each decode, so disposal from saveCover stops the loop
                    // between frames.
                    if (e.isDisposed()) {
                        return;
                    }
                    long timestamp = videoDuration * i / 5;
                    if(timestamp > videoDuration) {
                        timestamp = videoDuration;
                    }
                    String uniqueCacheKey = buildCachePath(timestamp, false);
                    Bitmap bitmap = getTrimActivity().loadCachedBitmap(uniqueCacheKey);
                    if (bitmap == null) {
                        bitmap = extractFrameAt(timestamp, thumbWidth, thumbHeight);
                        if(null != bitmap && null != getTrimActivity()) {
                            getTrimActivity().cacheBitmap(uniqueCacheKey, bitmap);
                            e.onNext(i);
                        }
                    }
                }
                e.onComplete();
            }
        }).compose(RxSchedulers.<Integer>ioMainTransformer()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer idx) throws Exception {
                adapter.notifyItemChanged(idx);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                AppLogger.debug(TAG, throwable);
            }
        });
        addDisposable(thumbDisposable);
    }
}
