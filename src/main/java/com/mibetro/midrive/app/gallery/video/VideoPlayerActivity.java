/*
 * Plays one video in a player fragment. When an RS sidecar file holds GPS samples, it also draws
 * the route on a map fragment and moves a car marker and a speed label once a second, in step with
 * playback. onCreate reads the media item JSON or URL from saved state or the intent, then
 * resolves the RS file. It then lets initMap add the map and start the timer, adds the player, and
 * parses the RS file into the parallel lists gpsPoints and trackPoints. Each timer tick runs
 * updateTrackPosition, which does nothing until the samples are parsed and onMapReady has fired.
 * Player callbacks switch between a portrait layout with bars and a landscape layout, and single
 * taps toggle full screen.
 */
package com.mibetro.midrive.app.gallery.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaManager;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.view.MapScrollView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.map.BaseWheelFragment;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.map.MapGestureEvent;
import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.StatusBarUtil;
import com.mibetro.midrive.base.utils.StringFormatKt;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.RouterUtils;
import com.mibetro.midrive.viewer.AbstractVideoPlayer;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import com.mibetro.midrive.base.map.listener.MapReadyListener;
import callback.Consumer2;
import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsView;

/**
 * 视频播放
 */
@Route(group = "app_second", path = "/app_second/videoplayer")
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener, VideoPlayerCallback, MapReadyListener {

    /**
     * Only samples whose calibration flag equals this char are added to the drawn track in
     * onRsDataLoaded. Other samples are skipped entirely.
     */
    public static final char VALID_CALIB_FLAG = 'A';
    /**
     * These keys are used both for the launching intent's extras and for the saved instance state,
     * so onCreate can read either source the same way.
     */
    public static final String EXTRA_MEDIA_ITEM = "loacl_mediaItem";
    public static final String EXTRA_URL = "url";
    private static final String TAG = "VideoPlayerActivity";
    /**
     * These marker ids are passed to mapController to address the car marker and the speed label
     * marker after initMapMarkers has added them.
     */
    public static final String MARKER_CAR = "marker_car";
    public static final String MARKER_SPEED = "marker_speed";

    /**
     * This is the length, in degrees (5e-6), of one animation step along the segment between two
     * track points. computeXOffset and computeYOffset split it into latitude and longitude parts.
     */
    private static final double OFFSET_STEP = 1e-5 / 2.0;
    /**
     * Raw RS latitude and longitude values are divided by this in convertGpsCoordinate to get
     * degrees-and-minutes with a decimal point.
     */
    public static final int COORD_SCALE = 10_000_000;

    private View rootView;
    private AppBarLayout appBarLayout;
    private View foregroundFrame;
    private View videoPlayerView;
    private View exportRsView;
    private MapScrollView mediaLocationView;
    private TextView pageTitleView;
    private View pageReturnView;
    private View pageMoreView;

    private View topContainer;

    private View btnContainer;
    private View btnDivider;
    private View publishView;
    private View deleteView;

    private View aboveLayoutPadding;
    private View belowLayoutPadding;

    private DBLocalMediaItem mediaItem;
    private String mediaUrl;
    //视频已经全屏
    private boolean fullScreen;
    private LocalMediaManager localMediaService;
    /**
     * This is true while the app bar is scrolled away from its expanded position. A single tap
     * then re-expands the bar instead of toggling full screen.
     */
    private boolean appBarExpanded;
    /**
     * expandAppBar and collapseAppBar return at once unless this is true.
     */
    private boolean layoutAdjustable;
    private AbstractVideoPlayer videoViewer;
    private File rsFile;
    private IMapManager mapManager;
    private List<RsData> rsDataList;
    private BaseWheelFragment mapController;
    /**
     * This holds the player position in ms from the previous tick. An unchanged value means
     * playback is paused, so the tick is skipped.
     */
    private int lastPlayPosition;
    /**
     * This starts as the heading of the first RS sample, whether or not that sample is calibrated.
     * It is used to rotate the map and the speed marker.
     */
    private float startDirection;
    /**
     * This is null until the first tick that has data. After that it holds the car marker's
     * current map position, updated at each animation step.
     */
    private Coordinate carLatLng;
    /**
     * These points are built in the same loop as gpsPoints, so index i in both lists refers to the
     * same calibrated sample.
     */
    private List<TrackPoint> trackPoints;
    private boolean hasGpsData;
    private boolean mapReady;
    private Disposable progressDisposable;
    private View speedMarkerView;
    private TextView speedTextView;
    private final List<Pair<Double, Double>> gpsPoints = new ArrayList<>();
    /**
     * This is set only after the RS cover image is written. The export button does nothing until
     * then.
     */
    private boolean rsReady = false;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the GestureDetector go on to deliver onSingleTapUp
            // for this gesture.
            return true;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A scrolled app bar takes priority, so the tap restores it rather than changing
            // full-screen state.
            if (appBarExpanded) {
                appBarLayout.setExpanded(true);
            } else {
                toggleFullScreen();
            }
            return super.onSingleTapUp(e);
        }
    };

    /**
     * Removes the database record, deletes the file on a background thread, broadcasts the file
     * name so the gallery list can drop it, shows a message and closes the screen. The activity
     * closes without waiting for the file deletion.
     */
    private void deleteMediaItem() {
        if (null == mediaItem) {
            return;
        }
        localMediaService.delete(mediaItem);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(mediaItem.getPath());
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        //刷新列表
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(VideoPlayerActivity.this);
        // The receiving gallery list gets only the file name under "fileName", not the path.
        Intent intent = new Intent("com.mibetro.midrive.app.gallery.FragmentLocalGallery.delete.file");
        intent.putExtra("fileName", mediaItem.getName());
        broadcastManager.sendBroadcast(intent);

        showSnack(getString(R.string.delete_success));

        finish();
    }

    private void expandAppBar() {
        if (!layoutAdjustable) {
            return;
        }
        // Clearing the scroll flags pins the foreground frame, so it no longer scrolls out of the
        // app bar.
        appBarLayout.setExpanded(true);
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        layoutParams.setScrollFlags(0);
        foregroundFrame.setLayoutParams(layoutParams);
    }

    private void collapseAppBar() {
        if (!layoutAdjustable) {
            return;
        }
        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        // These flags let the frame scroll out, stay collapsed on re-entry and snap to fully shown
        // or hidden.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        foregroundFrame.setLayoutParams(layoutParams);
    }

    /**
     * Returns b for the line lat = k * lon + b through the given point. For example, k = 2 and
     * point (lat 3, lon 1) give b = 1.
     */
    private double computeIntercept(double k, Coordinate latLng1) {
        return latLng1.getLatitude() - k * latLng1.getLongitude();
    }

    /**
     * Returns the slope as change in latitude over change in longitude. Equal longitudes give
     * Double.MAX_VALUE, which the offset methods and the animation loop test for as a vertical
     * line. For example, (0,0) to (lat 2, lon 1) gives 2.
     */
    public static double computeSlope(Coordinate latLng1, Coordinate latLng2) {
        if (latLng2.getLongitude() == latLng1.getLongitude()) {
            return Double.MAX_VALUE;
        }
        return (latLng2.getLatitude() - latLng1.getLatitude()) / (latLng2.getLongitude() - latLng1.getLongitude());
    }

    /**
     * Returns the longitude part of one step, which works out to OFFSET_STEP / sqrt(1 + k²). For k
     * = 1 that is about 3.54e-6. A vertical or horizontal line gets the whole step.
     */
    private double computeYOffset(double k) {
        if (k == Double.MAX_VALUE || k == 0) {
            return OFFSET_STEP;
        }
        return Math.abs(OFFSET_STEP / k / Math.sqrt((1 / (k * k)) + 1));
    }

    /**
     * Returns the latitude part of one step, OFFSET_STEP * |k| / sqrt(k² + 1). Together with
     * computeYOffset this forms a vector of length OFFSET_STEP along the line. For k = 1 it is
     * also about 3.54e-6.
     */
    private double computeXOffset(double k) {
        if (k == Double.MAX_VALUE || k == 0) {
            return OFFSET_STEP;
        }
        return Math.abs(OFFSET_STEP * k / Math.sqrt(k * k + 1));
    }

    private boolean hasRsFile() {
        return rsFile != null && rsFile.exists();
    }

    private void prepareRsCover() {
        // The cover is only generated on Android Q and later. On older versions rsReady stays
        // false, so export never starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            addDisposable(Observable.create(this::generateRsCover)
                    .doOnError(VideoPlayerActivity::logRsError)
                    .compose(RxSchedulers.ioMainTransformer())
                    .subscribe(this::onRsCoverCombined));
        }
    }

    /**
     * Takes the frame at time 0, draws the RS overlay for time 0 at the item's width and height (0
     * when unparsable), and saves it as rs_combine.png in the temp directory. It then emits that
     * path. Any exception goes to onError.
     */
    private void generateRsCover(ObservableEmitter<String> e) throws Exception {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mediaItem.getPath());
                Bitmap bitmap = retriever.getFrameAtTime(0);
                Canvas canvas = new Canvas(bitmap);
                RsView rs = new RsView(this);
                rs.setRsData(rsDataList);
                rs.drawRs(0, canvas, parseIntSafe(mediaItem.getWidth()), parseIntSafe(mediaItem.getHeight()));
                File targetFile = new File(FileUtil.getTempDirPath(), "rs_combine.png");
                FileOutputStream fos = new FileOutputStream(targetFile);
                // PNG is lossless, so Android ignores the quality value 50 here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                fos.close();
                e.onNext(targetFile.getAbsolutePath());
            } finally {
                // The retriever is released even when reading, drawing or writing fails.
                retriever.release();
            }
        } catch (Exception ex) {
            e.onError(ex);
        }
    }

    private static void logRsError(Throwable ex) throws Exception {
        AppLogger.errorTag(TAG, ex.getMessage());
    }

    /**
     * The emitted path is not used. Only the flag that gates the export click is set.
     */
    private void onRsCoverCombined(String s) throws Exception {
        rsReady = true;
    }

    /**
     * An offset of 0 means the app bar is fully expanded, and a nonzero offset means it has
     * scrolled. The video is moved back down by the scrolled amount, capped at the lower padding's
     * height. For example, with a border of 200, offset -150 gives translation 150 and offset -300
     * gives 200. Any scroll leaves full screen.
     */
    private void onAppBarOffsetChanged(AppBarLayout layout, int offsetY) {
        if (offsetY != 0) {
            appBarExpanded = true;
        } else {
            appBarExpanded = false;
        }
        //onOffsetChanged时回调时减去视频播放平台距离顶部距离即video距离顶部距离
        int border = belowLayoutPadding.getHeight();
        if (Math.abs(offsetY) > border) {
            videoPlayerView.setTranslationY(border);
        } else {
            videoPlayerView.setTranslationY(-offsetY);
        }
        if (Math.abs(offsetY) > 0) {
            if (fullScreen) {
                toggleFullScreen();
            }
        }
    }

    private static void logMediaInfoLoaded(DBLocalMediaItem it) throws Exception {
        if (it.getHasExtInfo() != null && it.getHasExtInfo()) {
            AppLogger.debugTag(TAG, "LoadMediaInfo success!");
        } else {
            AppLogger.debugTag(TAG, "LoadMediaInfo fail!");
        }
    }

    private static void logMediaInfoError(Throwable throwable) throws Exception {
        AppLogger.debugTag(TAG, "LoadMediaInfo fail!", throwable);
    }

    /**
     * Hands the RS file path to the parser, whose callback passes the parsed list straight to the
     * Single's onSuccess. Errors reach the printing consumer set up in onCreate.
     */
    private void loadRsData(SingleEmitter<List> e) throws Exception {
        RsData.parseRsData(rsFile.getAbsolutePath(), false, e::onSuccess);
    }

    /**
     * Stores the samples, starts the cover image, and gives the samples to the player if it
     * exists. Calibrated samples are then turned into degrees, converted by mapController into map
     * coordinates, and appended to gpsPoints and trackPoints together. This relies on
     * mapController, which initMap creates only when the RS file exists.
     */
    private void onRsDataLoaded(List rsDataList) throws Exception {
        this.rsDataList = rsDataList;
        this.prepareRsCover();
        if (videoViewer != null) {
            videoViewer.setRsData(rsDataList);
        }
        if (this.rsDataList != null) {
            for (int i = 0; i < rsDataList.size(); i++) {
                if (i == 0) {
                    this.startDirection = this.rsDataList.get(i).getGpsData().getDirectionAngle();
                }
                if (this.rsDataList.get(i).getGpsData().getCalibFlag() == VALID_CALIB_FLAG) {
                    com.mibetro.midrive.base.map.model.Coordinate coordinate = toLatLng(this.rsDataList.get(i).getGpsData());
                    com.mibetro.midrive.base.map.model.Coordinate adjustedLatLng = mapController.convertCoordinate(coordinate.getLatitude(), coordinate.getLongitude());
                    gpsPoints.add(new Pair<>(adjustedLatLng.getLatitude(), adjustedLatLng.getLongitude()));
                    trackPoints.add(new TrackPoint(adjustedLatLng.getLatitude(), adjustedLatLng.getLongitude(), this.rsDataList.get(i).getGpsData().getSpeed(),
                            this.rsDataList.get(i).getGpsData().getDirectionAngle(), this.rsDataList.get(i).getSpeedUnitText()));
                }
            }
            // updateTrackPosition does nothing while this is false, including when the list was
            // parsed but held no calibrated samples.
            hasGpsData = !trackPoints.isEmpty();
        }
    }

    /**
     * Runs on the main thread once per timer tick. It moves the car from the sample for the
     * previous second toward the sample for the current second in small steps along the straight
     * line between them.
     */
    private void updateTrackPosition(Long aLong) throws Exception {
        if (!hasGpsData || !mapReady) {
            return;
        }
        if (lastPlayPosition > 0 && lastPlayPosition == videoViewer.getCurrentPosition()) {
            return;
        }
        // GPS records per second of video. For example, 600 points over 60000 ms gives 10 per
        // second, so second s maps to index s * 10; 45 points over 60000 ms gives 0.75, so second
        // 4 maps to index 3. trackPoints and gpsPoints are filled together, so indexes match in
        // both.
        double gpsCountPerSeconds = trackPoints.size() / (mediaItem.getDuration() / 1000d);
        // On the first tick with data, this draws the track and markers, places the car on the
        // first point and turns the map and car to the starting heading.
        if (carLatLng == null) {
            initMapMarkers();
            carLatLng = new com.mibetro.midrive.base.map.model.Coordinate(gpsPoints.get(0).first,
                    gpsPoints.get(0).second);
            mapController.setMarkerPosition(MARKER_CAR, carLatLng);
            updateSpeedMarker(trackPoints.get(0));
            // 设置中心点方向角度
            mapController.setMapRotation(startDirection);
            mapController.setMarkerRotation(MARKER_CAR, -startDirection);
        }
        lastPlayPosition = videoViewer.getCurrentPosition();
        int currentIntSecond = videoViewer.getCurrentPosition() / 1000;
        // From second 2 on, the walk starts at the sample for the previous second. For example, at
        // 5 s with 10 samples per second it starts at index 40 and heads for index 50. Before that
        // it starts at the first point and resets the heading.
        if (currentIntSecond > 1) {
            TrackPoint track = trackPoints.get((int) ((currentIntSecond - 1) * gpsCountPerSeconds));
            carLatLng = new com.mibetro.midrive.base.map.model.Coordinate(track.latitude, track.longitude);
        } else {
            carLatLng = new com.mibetro.midrive.base.map.model.Coordinate(trackPoints.get(0).latitude, trackPoints.get(0).longitude);
            startDirection = trackPoints.get(0).angle;
        }

        int index = (int) (currentIntSecond * gpsCountPerSeconds);
        // Once the index passes the last sample, for example near the end of the video, the
        // markers stay where they are.
        if (index < gpsPoints.size()) {
            TrackPoint track = trackPoints.get(index);
            Coordinate nextLatLng = new Coordinate(track.latitude, track.longitude);
            // The camera follows the target point and keeps the starting heading, not the
            // per-sample heading.
            mapController.moveCamera(track.latitude, track.longitude, startDirection);
            mapController.setMarkerRotation(MARKER_SPEED, -startDirection);
            // These record which side of the target the start point lies on in each axis. The loop
            // ends as soon as the walked point reaches the other side in either axis.
            boolean isLatitudeLarge = carLatLng.getLatitude() > nextLatLng.getLatitude();
            boolean isLongitudeLarge = carLatLng.getLongitude() > nextLatLng.getLongitude();

            // 角度是顺时针，所以设置时把角度转到逆时针
            float rotate = track.angle;

            mapController.setMarkerRotation(MARKER_CAR, -1 * rotate);

            Coordinate coordinate;

            // 初始化直线斜率和截距
            double k = computeSlope(carLatLng, nextLatLng);
            double b = computeIntercept(k, carLatLng);

            // 动画起始点
            double latitude = carLatLng.getLatitude();
            double longitude = carLatLng.getLongitude();

            // 动画步长
            double yOffset = computeYOffset(k);
            double xOffset = computeXOffset(k);

            // Offsets are subtracted in the loop. Making an offset negative when the start is not
            // beyond the target makes the subtraction move toward the target, for example raising
            // longitude when the start lies west of it.
            if (!isLongitudeLarge) {
                yOffset *= -1.0;
            }

            if (!isLatitudeLarge) {
                xOffset *= -1.0;
            }
            // 动画结束标志
            boolean finish = false;

            while (!finish) {
                boolean isLatitudeLargeTemp = latitude > nextLatLng.getLatitude();
                boolean isLongitudeLargeTemp = longitude > nextLatLng.getLongitude();
                if (isLatitudeLargeTemp != isLatitudeLarge || isLongitudeLargeTemp != isLongitudeLarge) {
                    finish = true;
                    break;
                }
                // 按斜率分情况计算坐标
                if (k == Double.MAX_VALUE) {
                    coordinate = new Coordinate(latitude, longitude);
                    latitude -= xOffset;
                } else if (k == 0) {
                    longitude -= yOffset;
                    coordinate = new Coordinate(latitude, longitude);
                } else {
                    coordinate = new Coordinate(latitude, (latitude - b) / k);
                    latitude -= xOffset;
                }

                // A coordinate at exactly 0,0 is never sent to the map.
                if (coordinate.getLatitude() == 0 && coordinate.getLongitude() == 0) {
                    continue;
                }
                // 防止页面退出后续内容空指针
                if (mapController == null) {
                    return;
                }
                mapController.setMarkerPosition(MARKER_SPEED, coordinate);
                mapController.setMarkerPosition(MARKER_CAR, coordinate);
                // The speed label shows the target sample's speed during the whole walk.
                updateSpeedMarker(track);
                carLatLng = coordinate;
            }
        }
    }
    /**
     * The map is only set up when an RS file exists. In that case the video gets a top margin, a
     * map fragment of type 3 is added to map_frame with this activity as its ready callback, and
     * the progress timer starts.
     */
    private void initMap() {
        if (rsFile != null && rsFile.exists()) {
            setVideoTopMargin(getResources().getDimensionPixelOffset(com.mibetro.midrive.app.R.dimen.media_local_video_margin_top), 0);
            mapController = mapManager.getMapView(this, 3);
            mapController.setMapReadyCallback(this);
            getSupportFragmentManager().beginTransaction().add(com.mibetro.midrive.app.R.id.map_frame, mapController).commit();
            mediaLocationView.setTitle(getString(com.mibetro.midrive.app.R.string.traveling_track));
            startProgressTimer();
        }
    }

    /**
     * Extended info is requested only when the item does not have it yet, and the outcome is only
     * logged here. Without a media item the details button is hidden, because showMediaDetail
     * needs one.
     */
    private void loadMediaInfo() {
        if (mediaItem != null) {
            if (mediaItem.getHasExtInfo() == null || !mediaItem.getHasExtInfo()) {
                addDisposable(AppUtils.loadMediaExtInfo(mediaItem)
                        .subscribe(VideoPlayerActivity::logMediaInfoLoaded,
                                VideoPlayerActivity::logMediaInfoError));
            }
        } else {
            pageMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows nothing unless extended info is present. Otherwise it builds one line per known
     * property, skipping a line when the value is missing, empty or zero.
     */
    private void showMediaDetail() {
        if (null == mediaItem) {
            return;
        }
        if (mediaItem.getHasExtInfo() != null && mediaItem.getHasExtInfo()) {
            StringBuilder msg = new StringBuilder();
            msg.append(getString(com.mibetro.midrive.app.R.string.media_file_name, mediaItem.getName()));
            if (mediaItem.getCreateTimeStamp() != null && mediaItem.getCreateTimeStamp() != 0) {
                msg.append('\n');
                msg.append(getString(com.mibetro.midrive.app.R.string.media_file_data_time, new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmm), Locale.ENGLISH).format(mediaItem.getCreateTimeStamp())));
            }
            msg.append('\n');
            msg.append(getString(com.mibetro.midrive.app.R.string.media_file_size, FileUtil.formatFileSize(mediaItem.getSize(), 0)));
            if (!TextUtils.isEmpty(mediaItem.getWidth()) || !TextUtils.isEmpty(mediaItem.getHeight())) {
                msg.append('\n');
                msg.append(getString(com.mibetro.midrive.app.R.string.media_file_resolution, mediaItem.getWidth(), mediaItem.getHeight()));
            }
            if (mediaItem.getFps() != null && mediaItem.getFps() > 0) {
                String fps = StringFormatKt.formatFloat(mediaItem.getFps());
                if (fps != null) {
                    msg.append('\n');
                    msg.append(StringFormatKt.formatAppString(com.mibetro.midrive.app.R.string.media_file_fps, SingleEntryMapHelper.of("count", fps)));
                }
            }
            if (mediaItem.getDuration() != null && mediaItem.getDuration() > 0) {
                // Duration is rounded to whole seconds with a minimum of 1. For example, 61499 ms
                // gives 01:01 and 300 ms gives 00:01.
                int durationSecond = Math.max(Math.round((float) mediaItem.getDuration() / 1000), 1);
                int min = durationSecond / 60;
                int second = durationSecond % 60;
                msg.append('\n');
                msg.append(getString(com.mibetro.midrive.app.R.string.media_file_duration, String.format(Locale.ENGLISH, "%02d:%02d", min, second)));
            }
            MessageDialog dialog = new MessageDialog(this);
            dialog.setDialogTitle(getString(com.mibetro.midrive.app.R.string.media_file_detail));
            dialog.setMessage(msg.toString(), Gravity.START);
            dialog.setSingleButton(getString(R.string.know), null);
            dialog.show();
        }
    }
    @SuppressLint("DefaultLocale")
    public static com.mibetro.midrive.base.map.model.Coordinate toLatLng(RsData.GpsData gpsData) {
        double latitude = convertGpsCoordinate(gpsData.getNsLatitude());
        double longitude = convertGpsCoordinate(gpsData.getEwLongitude());
        return new com.mibetro.midrive.base.map.model.Coordinate(latitude, longitude);
    }

    /**
     * The scaled raw value has whole degrees before the decimal point and minutes divided by 100
     * after it. For example, 221530000 gives 22.153, whose fraction .153 becomes 15.3 minutes, or
     * 0.255 degrees, for 22.255. The int cast truncates toward zero, so negative values keep their
     * sign in both parts.
     */
    public static double convertGpsCoordinate(double coord) {
        double degree = coord / COORD_SCALE;
        double minuteWithDecimal = (degree - (int) degree) * 100.0 / 60.0;
        return (int) degree + minuteWithDecimal;
    }

    private void setForegroundMinHeight(int minHeight) {
        int locationHeight = (int) getResources().getDimension(com.mibetro.midrive.app.R.dimen.media_location_height);
        // The minimum height is the given value minus the height of the media location view.
        foregroundFrame.setMinimumHeight(minHeight - locationHeight);
    }

    @Override
    public String translate(String s) {
        return getTitle().toString();
    }

    @Override
    public void onPlayerReady() {
        // Closes the activity as soon as the player calls this.
        finish();
    }

    /**
     * Draws the route as an orange 2 dp line between start and end images, adds the car marker
     * centered on the first point, and adds the speed label rotated against the start heading. It
     * needs mapController and at least one GPS point, and it creates the views updateSpeedMarker
     * uses.
     */
    void initMapMarkers() {
        if (mediaItem == null) {
            return;
        }
        if (gpsPoints.isEmpty()) {
            return;
        }
        // 初始化起始点
        ImageView startView = new ImageView(this);
        startView.setImageResource(com.mibetro.midrive.app.R.mipmap.ic_marker_start);
        ImageView endView = new ImageView(this);
        endView.setImageResource(com.mibetro.midrive.app.R.mipmap.ic_marker_end);
        mapController.drawTrack(startView, endView, gpsPoints, Collections.singletonList(0xFFFF631B), (int) DensityUtils.dpToPx(getResources(), 2.0f),
                100, 100, 150, 0, "gps", 0.8f);

        // 初始化汽车
        ImageView carImage = new ImageView(this);
        carImage.setImageResource(com.mibetro.midrive.app.R.mipmap.ic_local_video_wheel_car);
        mapController.addMarker(MARKER_CAR, true, new Coordinate(gpsPoints.get(0).first, gpsPoints.get(0).second),
                carImage, 3, 0f, 0.5f, 0.5f);

        // 初始化速度窗口
        speedMarkerView = getLayoutInflater().inflate(com.mibetro.midrive.app.R.layout.view_speed, null, false);
        speedTextView = speedMarkerView.findViewById(com.mibetro.midrive.app.R.id.tv_speed);
        mapController.addMarker(MARKER_SPEED, true, new Coordinate(gpsPoints.get(0).first, gpsPoints.get(0).second),
                speedMarkerView, 4, startDirection * -1, -1f, -1f);
        // 设置信息窗口偏移
        mapController.setMarkerTextStyle(MARKER_SPEED, new PointF(2.4f, -1.8f), "#fff", 14.0f);
    }

    /**
     * A non-empty URL wins over the item. Otherwise the item path is returned, or "" when it is
     * empty. With an empty URL the item must be non-null.
     */
    public String getMediaPath() {
        if (TextUtils.isEmpty(mediaUrl)) {
            return TextUtils.isEmpty(mediaItem.getPath()) ? "" : mediaItem.getPath();
        }
        return mediaUrl;
    }

    void resetVideoMargin() {
        // Zero margin with weight 1 lets the upper padding take a share of the free space instead
        // of a fixed gap.
        setVideoTopMargin(0, 1);
    }

    public void hideSystemUi() {
        // The flags are ORed in, so other system UI flags already set are kept. showSystemUi
        // clears only these two.
        int uiFlags = this.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        this.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    public void hideBottomBars() {
        // Both the button bar and the top title bar are hidden, despite the method's name.
        btnContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPlayError() {
        // The dialog cannot be cancelled. After 3 s it is dismissed and the activity closes either
        // way.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessage(getString(R.string.player_load_error));
        dialog.setCancelable(false);
        dialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                VideoPlayerActivity.this.finish();
            }
        }, 3000);
    }

    /**
     * Must run after the content view is set, since it looks up every view and wires click, offset
     * and touch listeners. The top bar is padded by the status bar height and the button bar by
     * the navigation bar height.
     */
    public void initViews() {
        rootView = findViewById(com.mibetro.midrive.app.R.id.player_root);
        appBarLayout = findViewById(com.mibetro.midrive.app.R.id.player_appbar);
        foregroundFrame = findViewById(com.mibetro.midrive.app.R.id.foreground_frame);
        videoPlayerView = findViewById(com.mibetro.midrive.app.R.id.video_player);
        mediaLocationView = findViewById(com.mibetro.midrive.app.R.id.media_location);
        aboveLayoutPadding = findViewById(com.mibetro.midrive.app.R.id.above_padding);
        belowLayoutPadding = findViewById(com.mibetro.midrive.app.R.id.below_padding);
        pageTitleView = findViewById(com.mibetro.midrive.app.R.id.page_title);
        pageReturnView = findViewById(com.mibetro.midrive.app.R.id.page_return);
        pageMoreView = findViewById(com.mibetro.midrive.app.R.id.page_more);
        topContainer = findViewById(com.mibetro.midrive.app.R.id.top_container);
        btnContainer = findViewById(com.mibetro.midrive.app.R.id.btn_container);
        btnDivider = findViewById(com.mibetro.midrive.app.R.id.btn_divide);
        publishView = findViewById(com.mibetro.midrive.app.R.id.publish);
        exportRsView = findViewById(com.mibetro.midrive.app.R.id.exportRsVideo);
        deleteView = findViewById(com.mibetro.midrive.app.R.id.delete);
        topContainer.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

        publishView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        pageReturnView.setOnClickListener(this);
        pageMoreView.setOnClickListener(this);
        exportRsView.setOnClickListener(this);
        // On devices that pass this check, the publish button is labeled as share.
        if (AppUtils.isNotExcludedDevice()) {
            TextView view = findViewById(com.mibetro.midrive.app.R.id.tv_publish);
            if (view != null) {
                view.setText(R.string.share);
            }
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so it runs only once.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        appBarLayout.addOnOffsetChangedListener(this::onAppBarOffsetChanged);
        final GestureDetector detector = new GestureDetector(this, gestureListener);
        // 前景区域的触摸交给手势识别处理
        foregroundFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
        int navigationBarHeight = StatusBarUtil.getNavigationBarHeight(this);
        btnContainer.setPadding(0, 0, 0, navigationBarHeight);
    }

    @Override
    public void onMapReady() {
        mapController.setMapCenter(31.17666046, 121.41345459);
        mapController.setControlPosition(MapGestureEvent.bottomLeading, 8, 0, 8, 8);
        mapReady = true;
    }

    @Override
    public void onLoadingStart() {

    }

    void updateSpeedMarker(TrackPoint track) {
        // For example, speed 42 and unit "KM/H" give "42km/h". The marker view is then redrawn
        // with that text.
        speedTextView.setText(String.format(Locale.US, "%d%s", track.speed, track.speedUnit.toLowerCase()));
        mapController.updateMarkerView(MARKER_SPEED, speedMarkerView, speedTextView.getText().toString());
    }

    @Override
    public void onBackPressedSupport() {
        // The player may consume back, for example to leave its own mode, before the activity
        // handles it.
        if ( videoViewer != null && videoViewer.onBackPressed() ) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.mibetro.midrive.app.R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == com.mibetro.midrive.app.R.id.page_more) {
            showMediaDetail();
        } else if (v.getId() == com.mibetro.midrive.app.R.id.publish) {
            // The feature flag chooses between the system share sheet and PublishActivity. The
            // video is paused first in both cases.
            if (AppUtils.isFeatureSupported(this, "intl-media-share")) {
                if (videoViewer != null) {
                    videoViewer.pauseVideo();
                }
                AppUtils.shareFile(this, new File(mediaItem.getPath()), "video/*");
            } else {
                if (videoViewer != null) {
                    videoViewer.pauseVideo();
                }
                PublishActivity.launch(this, mediaItem);
            }
        } else if (v.getId() == com.mibetro.midrive.app.R.id.delete) {
            MessageDialog dialog = new MessageDialog(VideoPlayerActivity.this);
            dialog.setMessage(getString(R.string.delete_video_reminder));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteMediaItem();
                }
            });
            dialog.show();
        } else if (v.getId() == com.mibetro.midrive.app.R.id.exportRsVideo) {
            // Export only starts after the cover has been generated. The item goes to the merge
            // screen as JSON.
            if (rsReady) {
                Bundle bundle = new Bundle();
                bundle.putString("key_param1", JSON.toJSONString(mediaItem));
                RouterUtils.navigate(this, "/app_third/publish/mergeRsVideo", bundle);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(false)
                .navigationBarColor(com.mibetro.midrive.app.R.color.black)
                .navigationBarDarkIcon(false)
                .init();
        // The content view must be set before initViews looks up its children.
        setContentViewRaw(com.mibetro.midrive.app.R.layout.activity_video_player);
        initViews();
        String mediaStr;
        // Saved state is preferred over the intent, so a recreated activity reloads the same item
        // and URL.
        if (savedInstanceState != null) {
            mediaStr = savedInstanceState.getString(EXTRA_MEDIA_ITEM);
            mediaUrl = savedInstanceState.getString(EXTRA_URL);
        } else {
            mediaStr = getIntent().getStringExtra(EXTRA_MEDIA_ITEM);
            mediaUrl = getIntent().getStringExtra(EXTRA_URL);
        }
        if (mediaStr != null) {
            mediaItem = JSON.parseObject(mediaStr, DBLocalMediaItem.class);
            if (mediaItem != null) {
                String title = mediaItem.getName().lastIndexOf(".") > 0 ? mediaItem.getName().substring(0,
                        mediaItem.getName().lastIndexOf(".")) : mediaItem.getName();
                pageTitleView.setText(title);
            }
        }
        localMediaService = LocalMediaManager.getInstance(this);
        if (mediaUrl != null) {
            // The title is the part between the last slash and the last dot, so a URL like
            // .../clip01.mp4 gives clip01.
            String title = mediaUrl.substring(mediaUrl.lastIndexOf("/") + 1, mediaUrl.lastIndexOf("."));
            pageTitleView.setText(title);
        }
        mapManager = BaseApplication.fromContext(VideoPlayerActivity.this).getMapManager();

        if (mediaItem == null) {
            btnContainer.setVisibility(View.INVISIBLE);
        }

        // An item with an explicit extension file uses it. Otherwise the RS file path is derived
        // from the media path.
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getExtFile())) {
            rsFile = new File(mediaItem.getExtFile());
        } else {
            rsFile = FileUtil.getRsdFile(getMediaPath());
        }

        // trackPoints must exist before the timer starts and before parsing fills it.
        trackPoints = new ArrayList<>();
        initMap();

        initVideoPlayer();

        loadMediaInfo();
        // Parsing is started here without a scheduler, and onRsDataLoaded receives the list.
        addDisposable(Single.create(this::loadRsData).subscribe(VideoPlayerActivity.this::onRsDataLoaded, new Consumer2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }));
        exportRsView.setEnabled(hasRsFile());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoViewer = null;
        // Clearing stops the progress timer and other tracked subscriptions. mapController is then
        // set to null, which the animation loop checks before moving markers.
        compositeDisposable.clear();
        mapController = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MEDIA_ITEM, JSON.toJSONString(mediaItem));
        outState.putString(EXTRA_URL, mediaUrl);
    }

    @Override
    public void setLoadingVisible(boolean p) {
        // true means the portrait layout: bars are shown unless in full screen, the video margin
        // is reapplied and the app bar collapses. false means landscape: bars are hidden, the
        // margin is reset and the app bar expands.
        AppLogger.debugTag(TAG, " switchPlayScreen  p " + p + " black full  " + fullScreen);

        // While this is false, toggleFullScreen does nothing.
        playScreenOn = p;
        if (p) {
            if (!fullScreen) {
                ImmersionBar.with(this).hideBar(BarHide.FLAG_SHOW_BAR).init();
                showTopBars();
            }
            applyVideoMargin();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            collapseAppBar();
        } else {
            if (!fullScreen) {
                ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            }
            hideBottomBars();
            resetVideoMargin();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            expandAppBar();
        }

    }

    private boolean playScreenOn = true;

    public void showSystemUi() {
        int uiFlags = this.getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        this.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    @Override
    public boolean isPlayingFullScreen() {
        return false;
    }

    public void showTopBars() {
        topContainer.setVisibility(View.VISIBLE);
        // The button bar stays invisible without a media item, since its actions need one.
        if (mediaItem == null) {
            btnContainer.setVisibility(View.INVISIBLE);
        } else {
            btnContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The video gets a fixed top margin only when an RS file exists, leaving room for the map
     * layout. Otherwise it uses the weighted reset.
     */
    void applyVideoMargin() {
        if (hasRsFile()) {
            setVideoTopMargin(getResources().getDimensionPixelOffset(com.mibetro.midrive.app.R.dimen.media_local_video_margin_top), 0);
        } else {
            setVideoTopMargin(0, 1);
        }
    }

    void startProgressTimer() {
        // An earlier timer subscription is added to compositeDisposable, so onDestroy's clear
        // disposes it.
        if (progressDisposable != null) {
            compositeDisposable.add(progressDisposable);
        }
        // Ticks every second on the io scheduler, and each tick is delivered to
        // updateTrackPosition on the main thread.
        progressDisposable = Observable.interval(1000L, TimeUnit.MILLISECONDS).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(this::updateTrackPosition);
        compositeDisposable.remove(progressDisposable);
    }

    /**
     * One calibrated sample, already converted to map coordinates, with its speed, heading in
     * degrees and speed unit text. The fields are package-private, and updateTrackPosition and
     * updateSpeedMarker read them directly.
     */
    public static class TrackPoint {
        double latitude;
        double longitude;
        int speed;
        float angle;
        String speedUnit;

        public TrackPoint(double latitude, double longitude, int speed, float angle, String speedUnit) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.speed = speed;
            this.angle = angle;
            this.speedUnit = speedUnit;
        }

        public float getAngle() {
            return angle;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getSpeed() {
            return speed;
        }

        public void setAngle(float angle) {
            this.angle = angle;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }
    }

    /**
     * Creates the player fragment, enables HEVC decoding from the item's flag and renders to a
     * TextureView. It turns off speed and pinch-scale controls, enables the RS overlay and shows
     * the export button only when the RS file exists, then adds the player to the video_player
     * container.
     */
    public void initVideoPlayer() {
        AppLogger.verboseTag(TAG, getMediaPath());
        videoViewer = VideoPlayerFactory.create();
        if (mediaItem != null) {
            videoViewer.enableMediacodechevc(mediaItem.getHevc());
        }
        videoViewer.setRenderToTextureView();
        String mediaPath = getMediaPath();
        if (hasRsFile()) {
            exportRsView.setVisibility(View.VISIBLE);
        } else {
            exportRsView.setVisibility(View.GONE);
        }
        videoViewer.setMediaUrl(mediaPath, null);
        videoViewer.setVideoPalyerActivity(this);
        videoViewer.enableSpeedAction(false);
        videoViewer.enableTouchScale(false);
        videoViewer.enableRs(hasRsFile());
        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(com.mibetro.midrive.app.R.id.video_player, videoViewer);
        fragmentTransaction.commit();
    }

    /**
     * Returns 0 when the value cannot be parsed. For example, "1920" gives 1920, while "" or null
     * gives 0, because Integer.parseInt throws NumberFormatException for both.
     */
    public int parseIntSafe(String value) {
        int res = 0;
        try {
            res = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return res;
    }

    public void toggleFullScreen() {
        // Ignored in the landscape layout, when setLoadingVisible(false) has cleared playScreenOn.
        if (!playScreenOn) {
            return;
        }
        fullScreen = !fullScreen;
        if (fullScreen) {
            ImmersionBar.with(VideoPlayerActivity.this).hideBar(BarHide.FLAG_HIDE_BAR).init();
            hideBottomBars();
        } else {
            ImmersionBar.with(VideoPlayerActivity.this).hideBar(BarHide.FLAG_SHOW_BAR).init();
            showTopBars();
        }
    }

    /**
     * 设置视频上方留白的上边距和权重
     */
    void setVideoTopMargin(int topMargin, int weight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) aboveLayoutPadding.getLayoutParams();
        params.topMargin = topMargin;
        params.weight = weight;
        // The layout params have to be set back on the view for the new margin and weight to take
        // effect.
        aboveLayoutPadding.setLayoutParams(params);
    }
}
