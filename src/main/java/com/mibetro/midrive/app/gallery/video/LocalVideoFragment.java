/*
 * Plays one local video and, when a track file exists for it, moves car and speed markers on a map
 * in step with playback. createView binds the views and loads the track file, onResume adds the
 * map child fragment, and buildTrack turns parsed RsData into parallel lists of map points once
 * both the data and the map exist. releaseVideo configures the player and posts a delayed start
 * that begins a one-second ticker feeding onPositionTick. Full screen moves the video container
 * between its slot and the window's decor view, and setMuted captures a frame through
 * SnapshotAction.
 */
package com.mibetro.midrive.app.gallery.video;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.gallery.photo.MasterLogoActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.utils.MasterLogoUtil;
import com.mibetro.midrive.app.view.MapScrollView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.BaseWheelFragment;
import com.mibetro.midrive.base.map.MapGestureEvent;
import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.utils.FileUtil;
import com.mibetro.midrive.base.utils.ImageUtils2;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.ScreenSizeUtil;
import com.mibetro.midrive.viewer.MediaController;
import com.mibetro.midrive.viewer.MediaControllerNew;
import com.mibetro.midrive.viewer.VideoPlayerCallback;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.viewer.IVideoSnapshotListener;
import tv.danmaku.ijk.media.viewer.IjkVideoView;
import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsView;

import com.mibetro.midrive.base.map.listener.MapReadyListener;

import callback.Consumer;

/**
 * Implements MapReadyListener so that the map child fragment created in onResume can call
 * onMapReady once it is usable.
 */
public class LocalVideoFragment extends BaseVideoFragment implements MapReadyListener {

    private static final String TAG = "IJKVideoFragment";
    public static final String KEY_URL = "url";
    View rootView;

    ImageView thumbView;
    private IjkVideoView videoView;
    private MediaControllerNew mediaController;
    private File videoFile;
    private BaseWheelFragment mapFragment;
    private MapScrollView mapView;
    private ConstraintLayout videoPage;
    private FrameLayout videoRoot;
    private FrameLayout videoContainer;
    /**
     * True while the video sits in its list slot; startFullScreen and stopFullScreen flip it, and
     * each returns early when it already holds the wanted value.
     */
    private boolean isPortrait;
    /**
     * Set in createView only when the fragment is recreated in landscape; onResume reads it once
     * and clears it.
     */
    private boolean restoreLayout;
    private int windowWidth;
    /**
     * Set by onMapReady; onPositionTick does nothing until it is true.
     */
    private boolean mapReady;
    /**
     * Records a releaseVideo call made before createView bound videoView, so onResume can start
     * playback at that point.
     */
    private boolean pendingPlay;
    /**
     * True when buildTrack kept at least one calibrated point; onPositionTick needs it before it
     * indexes trackPoints or routePoints.
     */
    private boolean hasTrack;
    private Disposable positionDisposable;
    private View speedView;
    /**
     * Map-converted points with speed, angle and unit, kept index-aligned with routePoints; the
     * list is created in loadVideoFile, which runs before any RsData can arrive.
     */
    private List<VideoPlayerActivity.TrackPoint> trackPoints;
    private List<RsData> rsDataList;
    private View logoButton;
    private TextView speedText;
    /**
     * Where the car marker was last placed; it stays null until the first tick draws the markers,
     * and that null is how onPositionTick knows to add them.
     */
    private Coordinate currentPoint;
    /**
     * Bearing taken from the first RsData record in buildTrack and from track point 0 early in
     * playback; it drives the camera bearing and the speed marker rotation.
     */
    private float direction;
    /**
     * Blocks a second prepareVideo while a background release is running; it is cleared on the io
     * thread after the release.
     */
    private boolean releasing;
    private VideoPlayerCallback fragmentListener;
    /**
     * Playback position in ms captured by prepareVideo just before the player is released.
     */
    private int savedPosition;
    /**
     * Whole second of the last snapshot, set by SnapshotAction and used for both the frame time
     * and the saved logo picture; onPositionTick uses a local variable of the same name instead.
     */
    private int currentSecond;
    /**
     * Player position in ms at the previous tick; an unchanged non-zero value means playback did
     * not advance, so that tick skips all map updates.
     */
    private int lastPosition;

    @Override
    public void onMapReady() {
        AppLogger.debugTag(TAG, getVideoPath() + " onReady ");
        // Centers the map on a fixed coordinate until ticks start moving the camera along the
        // track.
        mapFragment.setCenter(31.17666046, 121.41345459);
        mapFragment.setLogoPosition(MapGestureEvent.bottomLeading, View.GONE, View.VISIBLE, View.GONE, View.GONE);
        // Set before buildTrack runs, because onPositionTick checks this flag and buildTrack needs
        // mapFragment for coordinate conversion.
        mapReady = true;
        buildTrack();
    }

    private MapScrollView getMapView() {
        return mapView;
    }

    private boolean hasLocalFile() {
        return videoFile != null && videoFile.exists();
    }

    /**
     * Configures videoView and the controller before each start; releaseVideo calls it and then
     * posts startPlayerRunnable, so the listeners are in place before openVideo runs.
     */
    private void initPlayer() {
        videoView.setVideoPath(getVideoPath());
        videoView.enableMediacodechevc(mediaItem.getHevc());
        videoView.setTouchScale(true);
        videoView.gestureEnable(true);
        videoView.destroySurfaceTexture();
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                AppLogger.warnTag(TAG, mediaItem.getName() + " video onPrepared  fragment isResumed " + isResumed());
                if (mediaController != null) {
                    mediaController.setFullScreen(true);
                    mediaController.release();
                }
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Log.d(TAG, mediaItem.getName() + " onCompletion");
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                Log.e(TAG, "" + mediaItem.getName() + "mp : " + (iMediaPlayer == null) + "  what: " + what + "  extra : " + extra);
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                Log.d(TAG, mediaItem.getName() + "onInfo " + what + "  extra : " + extra);
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // The thumbnail covers the player until the first frame renders;
                        // prepareVideo shows it again on release.
                        thumbView.setVisibility(View.GONE);
                        Log.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        Log.d(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                        break;
                }
                return true;
            }
        });
        // The controller's back and full-screen buttons map to stopFullScreen and startFullScreen
        // through setOrientation.
        mediaController.setActivityListener(new MediaController.ControllerListener() {
            @Override
            public void removeLoading() {
            }

            @Override
            public void OnBack() {
                Log.d(TAG, "OnBack ");
                setOrientation(true);
            }

            @Override
            public void OnNext() {
            }

            @Override
            public void OnFullScreen() {
                Log.d(TAG, "full ");
                setOrientation(false);
            }
        });
        mediaController.setSnapshotListener(new IVideoSnapshotListener() {
            @Override
            public void onSnapshot() {
                // The snapshot button passes true, so the captured frame goes to the activity; the
                // logo button in createView passes false, which saves a logo picture instead.
                setMuted(true);
            }
        });
        mediaController.setLiveMode(true);
        mediaController.setFullScreen(true);
    }

    /**
     * Chooses the track file: the item's external file path when it is set, otherwise the file
     * FileUtil derives from the video path. The controller is locked and the map view titled only
     * when that file exists, and loadRsData returns at once when it does not.
     */
    private void loadVideoFile() {
        trackPoints = new ArrayList<>();
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getExtFile())) {
            videoFile = new File(mediaItem.getExtFile());
        } else {
            videoFile = FileUtil.getRsdFile(getVideoPath());
        }
        mediaController.setControllerLocked(hasLocalFile());
        if (hasLocalFile()) {
            mapView.setTitle(getString(R.string.traveling_track));
        }
        loadRsData();
    }

    /**
     * Completes the Single with the list that RsData.parseRsData passes to its callback.
     */
    private void parseRsFile(SingleEmitter<List<RsData>> subscriber) throws Exception {
        RsData.parseRsData(videoFile.getAbsolutePath(), false, rsData -> subscriber.onSuccess(rsData));
    }

    /**
     * Map-converted latitude and longitude pairs for the polyline and the markers' start position,
     * filled in the same loop as trackPoints, so both lists share indexes and sizes.
     */
    private final List<Pair<Double, Double>> routePoints = new ArrayList<>();

    /**
     * Caches the parsed list so that later loadRsData calls rebuild the track without parsing the
     * file again.
     */
    private void onRsDataLoaded(List list) throws Exception {
        rsDataList = list;
        buildTrack();
    }

    /**
     * Runs once a second on the main thread; the tick count is ignored and only the player
     * position matters. The car is first placed at the point for the previous second and then
     * walked in small steps along a straight line toward the point for the current second, so the
     * marker slides rather than jumps.
     */
    private void onPositionTick(Long second) throws Exception {
        if (hasTrack && mapReady && !(lastPosition > 0 && videoView != null && lastPosition == videoView.getCurrentPosition())) {
            // Track points per second of video. Example: 600 points over a 60,000 ms clip gives 10,
            // so second 5 maps to index 50. 45 points over 60 s gives 0.75, so second 4 maps to
            // index 3.
            double ratio = trackPoints.size() / (mediaItem.getDuration() / 1000d);
            // First usable tick: draws the polyline and markers, then places the car at the first
            // route point with its speed text and bearing.
            if (currentPoint == null) {
                addTrackMarkers();
                currentPoint = new Coordinate(routePoints.get(0).first, routePoints.get(0).second);
                mapFragment.setMarkerPosition("marker_car", currentPoint);
                updateSpeedText(trackPoints.get(0));
                mapFragment.setBearing(direction);
                mapFragment.setMarkerRotation("marker_car", -direction);
            }
            // Saved before the move so the next tick can tell whether playback advanced.
            lastPosition = videoView.getCurrentPosition();
            int currentSecond = videoView.getCurrentPosition() / 1000;
            // From second 2 on, the walk starts at the previous second's point: with ratio 10 at
            // second 5 that is index 40, walking toward index 50. During the first two seconds it
            // starts at point 0 and takes that point's angle.
            if (currentSecond > 1) {
                int tmIndexCurrent = (int) ((currentSecond - 1) * ratio);
                VideoPlayerActivity.TrackPoint lastPoint = trackPoints.get(tmIndexCurrent);
                currentPoint = new Coordinate(lastPoint.latitude, lastPoint.longitude);
            } else {
                currentPoint = new Coordinate(trackPoints.get(0).latitude, trackPoints.get(0).longitude);
                direction = trackPoints.get(0).angle;
            }
            int tmIndex = (int) (ratio * currentSecond);
            // routePoints and trackPoints have the same size, so this check also bounds
            // trackPoints.get(tmIndex); once the index passes the end, the markers stay where they
            // are.
            if (tmIndex < routePoints.size()) {
                VideoPlayerActivity.TrackPoint point = trackPoints.get(tmIndex);
                Coordinate pp = new Coordinate(point.latitude, point.longitude);
                mapFragment.moveCamera(point.latitude, point.longitude, direction);
                mapFragment.setMarkerRotation("marker_speed", -direction);
                // dy and dx record on which side of the target the start lies; the loop below ends
                // as soon as either comparison flips, that is once the target is passed on either
                // axis.
                boolean dy = currentPoint.getLatitude() > pp.getLatitude();
                boolean dx = currentPoint.getLongitude() > pp.getLongitude();

                mapFragment.setMarkerRotation("marker_car", -1 * point.angle);
                // Line through start and target in the form latitude = slope * longitude +
                // intercept; Double.MAX_VALUE marks equal longitudes.
                double slope = lineSlope(currentPoint, pp);
                double intercept = lineIntercept(slope, currentPoint);
                // Steps are signed so that subtracting them moves toward the target: a start north
                // of the target gives a positive deltaY, which lowers lat on each pass.
                double deltaX = xStepForSlope(slope);
                if (!dx) {
                    deltaX = -1 * deltaX;
                }
                double deltaY;
                if (dy) {
                    deltaY = yStepForSlope(slope);
                } else {
                    deltaY = -1 * yStepForSlope(slope);
                }
                double lat = currentPoint.getLatitude();
                double lng = currentPoint.getLongitude();
                // 沿两点连线逐步移动车辆和速度标记，直到越过目标点
                while (lat > pp.getLatitude() == dy && lng > pp.getLongitude() == dx) {
                    Coordinate p;
                    if (slope == Double.MAX_VALUE) {
                        p = new Coordinate(lat, lng);
                        lat -= deltaY;
                    } else if (slope == 0) {
                        lng -= deltaX;
                        p = new Coordinate(lat, lng);
                    } else {
                        // General case: step the latitude and solve the longitude from the line.
                        // With slope 1, deltaY is about 0.00000354, so a latitude gap of 0.0001
                        // takes about 28 passes.
                        p = new Coordinate(lat, (lat - intercept) / slope);
                        lat -= deltaY;
                    }
                    // A point at exactly 0,0 is not drawn, and a null mapFragment in the middle of
                    // the walk ends the tick.
                    if (p.getLatitude() != 0 || p.getLongitude() != 0) {
                        if (mapFragment == null) {
                            return;
                        }
                        mapFragment.setMarkerPosition("marker_speed", p);
                        mapFragment.setMarkerPosition("marker_car", p);
                        updateSpeedText(point);
                        currentPoint = p;
                    }
                }
            }
        }
    }

    /**
     * Needs the track file; it reuses a cached list when one exists, otherwise parses the file and
     * hands the result to onRsDataLoaded. A parse error only refills the throwable's stack trace,
     * and hasTrack stays false.
     */
    private void loadRsData() {
        if (videoFile == null || !videoFile.exists()) {
            return;
        }
        if (rsDataList != null) {
            buildTrack();
            return;
        }
        addDisposable(Single.create((SingleEmitter<List<RsData>> subscriber) -> parseRsFile(subscriber))
                .subscribe(list -> onRsDataLoaded(list),
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.fillInStackTrace();
                            }
                        }));
    }

    /**
     * Called from onMapReady, onRsDataLoaded and loadRsData, it finishes only once both rsDataList
     * and mapFragment exist, so whichever of the two arrives last builds the track. The raw list
     * still reaches videoView when there is no map yet.
     */
    private void buildTrack() {
        if (rsDataList == null) {
            return;
        }
        if (videoView != null) {
            videoView.setRsData(rsDataList);
        }
        if (mapFragment == null) {
            return;
        }
        // Clearing first keeps repeated calls from duplicating points.
        routePoints.clear();
        trackPoints.clear();
        for (int i = 0; i < rsDataList.size(); i++) {
            // The direction comes from record 0 even when that record fails the calibration check
            // below.
            if (i == 0) {
                direction = rsDataList.get(i).getGpsData().getDirectionAngle();
            }
            // Records whose calibration flag is not 'A' are left out, so list indexes count valid
            // fixes rather than records.
            if (rsDataList.get(i).getGpsData().getCalibFlag() != CALIB_FLAG_VALID) {
                continue;
            }
            Coordinate tt = RsData.tranGPSOriginData(rsDataList.get(i));
            // Raw GPS is converted by RsData and then into the map's coordinate system before it
            // is stored.
            tt = mapFragment.convertCoordinate(tt.getLatitude(), tt.getLongitude());
            RsData rsData = rsDataList.get(i);
            routePoints.add(new Pair<>(tt.getLatitude(), tt.getLongitude()));
            trackPoints.add(new VideoPlayerActivity.TrackPoint(tt.getLatitude(), tt.getLongitude(), rsData.getGpsData().getSpeed(),
                    rsData.getGpsData().getDirectionAngle(), rsData.getSpeedUnitText()));
        }
        hasTrack = !trackPoints.isEmpty();
    }

    /**
     * Slope as latitude change per longitude change, with Double.MAX_VALUE standing in for a
     * vertical line. Example: (30.0, 120.0) to (30.2, 120.1) gives 0.2 / 0.1, about 2.
     */
    public static double lineSlope(Coordinate point1, Coordinate point2) {
        if (point2.getLongitude() == point1.getLongitude()) {
            return Double.MAX_VALUE;
        }
        return (point2.getLatitude() - point1.getLatitude()) / (point2.getLongitude() - point1.getLongitude());
    }

    /**
     * Latitude where the line crosses longitude 0, from latitude = slope * longitude + intercept.
     */
    private double lineIntercept(double slope, Coordinate point) {
        return point.getLatitude() - slope * point.getLongitude();
    }

    /**
     * Length in degrees of one step along the line between two track points.
     */
    private static final double OFFSET_DELTA = 0.000005;

    /**
     * Longitude part of a step of length OFFSET_DELTA, which works out to OFFSET_DELTA / sqrt(1 +
     * slope²); vertical and flat lines get the whole step. onPositionTick uses it only for flat
     * lines.
     */
    private double xStepForSlope(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return OFFSET_DELTA;
        }
        return Math.abs(OFFSET_DELTA / slope / Math.sqrt(1 / (slope * slope) + 1));
    }

    /**
     * Latitude part of the same step, OFFSET_DELTA * |slope| / sqrt(slope² + 1); slope 2 gives
     * about 0.00000447.
     */
    private double yStepForSlope(double slope) {
        if (slope == Double.MAX_VALUE || slope == 0) {
            return OFFSET_DELTA;
        }
        return Math.abs(OFFSET_DELTA * slope / Math.sqrt(slope * slope + 1));
    }

    private void restoreLayout() {
    }

    /**
     * Draws the route polyline with start and end icons, then adds the car and speed markers at
     * the first route point under the keys that onPositionTick later moves. speedText is bound
     * here, so updateSpeedText depends on this having run.
     */
    void addTrackMarkers() {
        if (mediaItem == null || routePoints.isEmpty()) {
            return;
        }
        ImageView start = new ImageView(requireContext());
        start.setImageResource(R.mipmap.ic_marker_start);
        ImageView end = new ImageView(requireContext());
        end.setImageResource(R.mipmap.ic_marker_end);
        mapFragment.addPolyline(start, end, routePoints,
                Collections.singletonList(0xFFFF631B), (int) DensityUtils.dpToPx(getResources(), 2F),
                100, 100, 150, 0, "gps", 0.8f);
        ImageView car = new ImageView(requireContext());
        car.setImageResource(R.mipmap.ic_local_video_wheel_car);
        mapFragment.addMarker("marker_car", true, new Coordinate(routePoints.get(0).first, routePoints.get(0).second), car, 3, 0, 0.5f, 0.5f);

        // The speed marker uses an inflated view whose text updateSpeedText rewrites.
        speedView = getLayoutInflater().inflate(R.layout.view_speed, null, false);
        speedText = speedView.findViewById(R.id.tv_speed);
        mapFragment.addMarker("marker_speed", true, new Coordinate(routePoints.get(0).first, routePoints.get(0).second),
                speedView, 4, -1 * direction, -1f, -1f);
        mapFragment.setMarkerTextStyle("marker_speed", new PointF(2.4f, -1.8f), "#fff", 14);
    }

    /**
     * Formats the speed and the lower-cased unit with the US locale, so 62 with KM/H gives 62km/h,
     * then pushes the view back to the map marker.
     */
    void updateSpeedText(VideoPlayerActivity.TrackPoint point) {
        speedText.setText(String.format(Locale.US, "%d%s", point.speed, point.speedUnit.toLowerCase()));
        mapFragment.updateMarkerView("marker_speed", speedView, speedText.getText().toString());
    }

    /**
     * Drops any earlier ticker from mCompositeDisposable before subscribing a new one, so repeated
     * starts replace the tracked subscription.
     */
    void startPositionUpdates() {
        if (positionDisposable != null) {
            mCompositeDisposable.remove(positionDisposable);
        }
        // The first tick comes one second after start and is observed on the main thread, because
        // onPositionTick touches views and the map.
        positionDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        second -> onPositionTick(second),
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.fillInStackTrace();
                            }
                        });
        mCompositeDisposable.add(positionDisposable);
    }

    @Override
    public String getSubtitle() {
        // The track file's path, or null when none was chosen.
        return videoFile != null ? videoFile.getPath() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debugTag(TAG, "onResume " + mediaItem.getName() + " need restore " + restoreLayout);
        if (restoreLayout) {
            restoreLayout();
            restoreLayout = false;
        }
        // The map is created lazily, only for videos with a track file and once the view exists.
        // Committing now attaches it before loadRsData runs, and onMapReady later calls buildTrack
        // again.
        if (hasLocalFile() && mapFragment == null && rootView != null) {
            mapFragment = BaseApplication.fromContext(requireContext()).getMapManager().getMapView(_mActivity, 3);
            mapFragment.setMapListener(this);
            getChildFragmentManager().beginTransaction().replace(R.id.map_frame, mapFragment).commitNowAllowingStateLoss();
            // 地图创建后重新加载轨迹数据
            loadRsData();
        }
        // Plays a start that releaseVideo deferred because videoView was not yet bound.
        if (pendingPlay) {
            AppLogger.warnTag(TAG, " at onResume play video");
            releaseVideo();
            pendingPlay = false;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        pauseVideo();
        Log.d(TAG, "onPause " + mediaItem.getName() + " mPortrait " + isPortrait);
    }

    @Override
    public void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void openRs() {
        if (videoView != null) {
            videoView.openRs();
        }
    }

    @Override
    public void stopRs() {
        if (videoView != null) {
            videoView.stopRs();
        }
    }


    @Override
    public int getDisplayMode() {
        // Returns the last snapshot second, not a mode constant.
        return currentSecond;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach " + mediaItem.getName());
    }

    /**
     * Falls back to 0 for null, empty or non-numeric text; updateVideoLayout treats 0 as an
     * unknown size.
     */
    public int parseIntSafe(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "createView " + mediaItem.getName() + " orientation " + getResources().getConfiguration().orientation);
        restoreLayout = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && savedInstanceState != null;
        // attachToRoot is true, so inflate returns the container itself, and the view lookups
        // below search it.
        rootView = inflater.inflate(R.layout.app_item_video_list, container, true);
        videoPage = rootView.findViewById(R.id.video_page);
        videoRoot = rootView.findViewById(R.id.video_root);
        videoContainer = rootView.findViewById(R.id.video_container);
        videoView = rootView.findViewById(R.id.video);
        mediaController = rootView.findViewById(R.id.controller);
        thumbView = rootView.findViewById(R.id.thumb);
        mapView = rootView.findViewById(R.id.media_location);
        logoButton = rootView.findViewById(R.id.add_master_logo);
        logoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickGuard.isRapidClick()) {
                    return;
                }
                setMuted(false);
            }
        });

        // Measured before updateVideoLayout, which sizes the portrait container from it.
        windowWidth = ScreenSizeUtil.getScreenWidth(requireContext());
        String path = mediaItem.getPath();
        isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        updateVideoLayout(isPortrait);
        videoView.setMediaController(mediaController);
        mediaController.release();
        // Shows a file-based thumbnail with a default placeholder until rendering starts.
        ImageUtils2.displayFile(thumbView, new File(path), R.drawable.bg_default_gallery_video_thumb);
        // Runs after the controller is bound, because loadVideoFile locks the controller and
        // titles the map view.
        loadVideoFile();
        AppLogger.debugTag(TAG, "mWindowWidth  " + windowWidth + " mMediaController  " + mediaController.toString() + " videoContainer b" + videoContainer.toString());

        // The logo button shows only for items that AppUtils reports as supported.
        logoButton.setVisibility(!AppUtils.hasSupportedMasterLogo(mediaItem) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate " + mediaItem.getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player when the fragment is destroyed.
        prepareVideo();
        Log.d(TAG, "onDestroy " + mediaItem.getName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapFragment != null) {
            mapFragment.onDestroyView();
        }
        Log.d(TAG, "onDestroyView " + mediaItem.getName());
    }

    @Override
    public boolean onBackPressedSupport() {
        if (removeSnapshotView()) {
            return true;
        }
        if (getActivity() != null &&
                getActivity().getRequestedOrientation()
                        == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setOrientation(true);
            return true;
        }
        return false;
    }

    private boolean removeSnapshotView() {
        ViewGroup vp = getRootViewGroup();
        if (vp != null) {
            // Overlays are found by the tag "snapshot" on the window's decor view, which
            // getRootViewGroup returns.
            View view = vp.findViewWithTag("snapshot");
            if (view != null) {
                vp.removeView(view);
                return true;
            }
        }
        return false;
    }

    protected ViewGroup getRootViewGroup() {
        Activity activity = getActivity();
        if (null == activity) {
            return null;
        }

        return (ViewGroup) activity.getWindow().getDecorView();
    }

    public static final String KEY_MARKER_CAR = "marker_car";
    public static final String KEY_MARKER_SPEED = "marker_speed";

    @Override
    public void setMuted(boolean muted) {
        videoView.pause();

        FragmentActivity activity = requireActivity();
        if (activity instanceof VideoPlayerListActivity) {
            ((VideoPlayerListActivity) activity).requestPermissions(new SnapshotAction(this, muted),
                    null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    public static final int COORD_SCALE = 10000000;
    /**
     * Calibration flag that a GPS record needs for buildTrack to keep it.
     */
    public static final char CALIB_FLAG_VALID = 'A';

    @Override
    public boolean isFullscreen() {
        return !isPortrait;
    }

    private boolean isStarted = false;
    /**
     * Posted by releaseVideo 100 ms after initPlayer and removed by prepareVideo; it opens and
     * starts playback at normal speed with the RsData overlay stopped, then starts the map ticker.
     */
    private final Runnable startPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.debugTag(TAG, "startPlayerView " + mediaItem.getName() + " start");
            videoView.openVideo();
            videoView.stopRs();
            videoView.setSpeed(1f);
            videoView.start();
            startPositionUpdates();
        }
    };

    /**
     * true leaves full screen, false enters it.
     */
    private void setOrientation(boolean ee) {
        if (ee) {
            stopFullScreen();
        } else {
            startFullScreen();
        }
    }

    /**
     * In the list, the height follows the video's aspect ratio at screen width: 1920x1080 on a
     * 1080-wide screen gives 1080*1080/1920 = 607. Missing sizes fall back to 16:9, here 9*1080/16
     * = 607. In full screen the container fills its parent.
     */
    void updateVideoLayout(boolean isHList) {
        AppLogger.debugTag(TAG, " updateVideoLayout " + isHList);
        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        if (isHList) {
            int ow = parseIntSafe(mediaItem.getWidth());
            int oh = parseIntSafe(mediaItem.getHeight());
            if (ow > 0 && oh > 0) {
                layoutParams.height = oh * windowWidth / ow;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.height = 9 * windowWidth / 16;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }

        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        videoContainer.setLayoutParams(layoutParams);
    }

    /**
     * Moves videoContainer out of its list slot into the decor view and hides the map; it returns
     * when already in full screen or when there is no activity. The container must leave its old
     * parent first, because a view can have only one parent.
     */
    private void startFullScreen() {
        if (!isPortrait) {
            return;
        }
        ViewGroup vp = getRootViewGroup();
        if (vp == null) {
            return;
        }
        isPortrait = false;
        AppLogger.debugTag(TAG, "startFull ");
        FragmentActivity activity = requireActivity();
        if (activity instanceof VideoPlayerListActivity) {
            ((VideoPlayerListActivity) activity).switchPlayScreen(false);
        }
        getMapView().setVisibility(View.GONE);
        updateVideoLayout(false);
        mediaController.setLiveStatus(isPortrait);
        ViewGroup older = (ViewGroup) videoContainer.getParent();
        if (older != null) {
            older.removeView(videoContainer);
        }
        vp.addView(videoContainer);
        videoView.resetScale();
    }

    /**
     * Reverse of startFullScreen: the container goes back into videoRoot with its aspect-based
     * height, and the map is shown again.
     */
    private void stopFullScreen() {
        if (isPortrait) {
            return;
        }
        ViewGroup vp = getRootViewGroup();
        if (vp == null) {
            return;
        }
        FragmentActivity activity = requireActivity();
        AppLogger.debugTag(TAG, "stopFull ");
        if (activity instanceof VideoPlayerListActivity) {
            ((VideoPlayerListActivity) activity).switchPlayScreen(true);
        }
        isPortrait = true;
        mediaController.setLiveStatus(isPortrait);
        ViewGroup older = (ViewGroup) videoContainer.getParent();
        if (older != null) {
            older.removeView(videoContainer);
        }
        updateVideoLayout(true);
        videoRoot.addView(videoContainer);
        getMapView().setVisibility(View.VISIBLE);
        videoView.resetScale();
    }

    @Override
    public void prepareVideo() {
        Log.d(TAG, "releaseVideo " + mediaItem.getName() + " doing " + releasing);
        if (releasing) {
            return;
        }
        mSafeHandler.removeCallbacks(startPlayerRunnable);
        thumbView.setVisibility(View.VISIBLE);
        if (videoView != null) {
            releasing = true;
            savedPosition = videoView.getCurrentPosition();
            Single.create(new io.reactivex.SingleOnSubscribe<Object>() {
                @Override
                public void subscribe(SingleEmitter<Object> emitter) throws Exception {
                    if (videoView != null) {
                        videoView.release(true);
                        Log.d(TAG, "releaseVideo " + mediaItem.getName() + " end ");
                        releasing = false;
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe();
            if (videoView != null) {
                // The RsView child is destroyed on the calling thread, without waiting for the
                // background release.
                View child = videoView.getChildAt(1);
                if (child instanceof RsView) {
                    ((RsView) child).destroy();
                }
            }
        }
    }

    @Override
    public void bindPlayer(VideoPlayerCallback fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    @Override
    public void releaseVideo() {
        if (videoView == null) {
            pendingPlay = true;
            return;
        }
        initPlayer();
        videoView.setRender(2);
        mSafeHandler.postDelayed(startPlayerRunnable, 100);
    }

    void sendSnapshotToActivity(Bitmap bitmap) {
        FragmentActivity activity = requireActivity();
        if (activity instanceof VideoPlayerListActivity) {
            ((VideoPlayerListActivity) activity).showSnapshot(bitmap);
        }
    }

    /**
     * true shows the frame through the activity. false saves it with currentSecond through
     * MasterLogoUtil off the main thread, then opens MasterLogoActivity with the saved item's
     * name.
     */
    private void saveSnapshot(Bitmap bitmap, boolean snapshotIndence) {
        if (snapshotIndence) {
            sendSnapshotToActivity(bitmap);
        } else {
            addDisposable(MasterLogoUtil.saveMasterLogoPic(bitmap, false, requireContext(), mediaItem, currentSecond)
                    .compose(RxSchedulers.ioMainTransformer())
                    .subscribe(new Consumer<DBLocalMediaItem>() {
                        @Override
                        public void accept(DBLocalMediaItem item) throws Exception {
                            Intent intent = new Intent(requireActivity(), MasterLogoActivity.class);
                            intent.putExtra("extra_file", item.getName());
                            startActivity(intent);
                        }
                    }));
        }
    }

    int getCurrentSecond() {
        return currentSecond;
    }

    void setCurrentSecond(int currentSecond) {
        this.currentSecond = currentSecond;
    }

    IjkVideoView getVideoView() {
        return videoView;
    }

    /**
     * Returns an empty string when the item's path is null or empty.
     */
    private String getVideoPath() {
        return !TextUtils.isEmpty(mediaItem.getPath()) ? mediaItem.getPath() : "";
    }

    /**
     * Package-level bridge that lets SnapshotConsumer reach the private saveSnapshot.
     */
    static void handleSnapshot(LocalVideoFragment instance, Bitmap bitmap, boolean snapshotIndence) {
        instance.saveSnapshot(bitmap, snapshotIndence);
    }
}
