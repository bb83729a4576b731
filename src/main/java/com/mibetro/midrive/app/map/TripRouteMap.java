/*
 * Shows a recorded wheel trip on a Mapbox map. It draws the route as a polyline with start, end
 * and distance markers, fits the camera to the route, and replays the route on an RxJava interval
 * timer. The constructor builds the MapView and subscribes to the map-loaded, idle and
 * camera-changed events. The annotation managers exist only after the first map-loaded event, so
 * drawing, clearing and playback depend on that callback having run. zoomToSpan stores the route
 * and the fitted camera, which marker redraws, display-mode changes and the automatic camera reset
 * reuse. playRoute prepares the points, and startPlayback picks a per-point or per-chunk timer
 * whose ticks grow the line, place distance markers and report progress.
 */
package com.mibetro.midrive.app.map;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.mibetro.midrive.base.map.MapGestureEvent;
import com.mibetro.midrive.base.map.MapAlignment;
import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.map.model.LatLng;
import com.mibetro.midrive.base.map.model.MapSetting;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.utils.RxSchedulers;
import com.mibetro.midrive.base.utils.UnitManager;
import com.mibetro.midrive.base.utils.JsonUtils;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mibetro.midrive.base.utils.MapSettingStore;
import com.mibetro.midrive.app.map.utils.MapMarkerUtils;
import com.mibetro.midrive.app.map.utils.WheelPathSmoother;
import com.mapbox.bindgen.Value;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraBoundsOptions;
import com.mapbox.maps.CameraChanged;
import com.mapbox.maps.CameraChangedCallback;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.LayerPosition;
import com.mapbox.maps.MapIdle;
import com.mapbox.maps.MapIdleCallback;
import com.mapbox.maps.MapInitOptions;
import com.mapbox.maps.MapLoaded;
import com.mapbox.maps.MapLoadedCallback;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.OnPointAnnotationClickListener;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.mibetro.midrive.base.map.listener.MapReadyListener;
import com.mibetro.midrive.base.map.listener.MapAnimationListener;
import com.mibetro.midrive.base.map.listener.MapStateListener;
import com.mibetro.midrive.base.map.listener.MarkerClickListener;
import com.mibetro.midrive.base.map.listener.SnapshotListener;

/**
 * Registered in the constructor as its own map-loaded, map-idle and camera-changed callback; the
 * three run overloads below handle those events.
 */
public class TripRouteMap implements MapLoadedCallback, MapIdleCallback, CameraChangedCallback {

    public static final String TAG = "f";

    /**
     * Message code for the delayed camera reset, posted by the idle callback and handled by
     * messageHandler.
     */
    private static final int RESET_WHAT = 0x13;

    /**
     * These layer and source ids are shared by the style and the annotation managers. The
     * background layer is placed relative to LINE_LAYER_ID, and each manager's config names the
     * layer it sits below, so renaming one id changes how the layers stack.
     */
    private static final String BACKGROUND_LAYER_ID = "background_layer";
    private static final String LINE_SOURCE_ID = "line-source-id";
    private static final String DOT_SOURCE_ID = "dot-source-id";
    private static final String KM_SOURCE_ID = "km-source-id";
    private static final String LINE_LAYER_ID = "line-layer";

    private static final String KM_MARKER_LAYER_ID = "km_marker_layer";
    private static final String MARKER_LAYER_ID = "marker_layer";
    private static final String TRIP_ALARM_SOURCE_ID = "trip-alarm-source-id";
    private static final String TRIP_ALARM_LAYER_ID = "trip_alarm_marker_layer";

    /**
     * Keys in lineMarkerIds for the start and end markers drawn through addNamedMarker.
     */
    private static final String LINE_BEGIN_MARKER_ID = "line_marker_begin";
    private static final String LINE_END_MARKER_ID = "line_marker_end";
    /**
     * Key prefix in kmMarkerIds, followed by the whole distance value; for example, a marker at 40
     * gets the key line_km_marker_40.
     */
    private static final String KM_MARKER_PREFIX = "line_km_marker_";
    private static final String PROPERTY_NAME = "name";

    private static final float LINE_WIDTH = 6;
    /**
     * Route colour, used both by drawRoute and by the polyline that playback grows.
     */
    private static final int LINE_COLOR = Color.parseColor("#FF631B");
    /**
     * Zoom limits applied to the camera bounds in the constructor.
     */
    private static final double MIN_ZOOM = 5D;
    private static final double MAX_ZOOM = 25D;

    private com.mapbox.maps.extension.style.StyleContract.StyleExtension styleConfig;
    private final com.mapbox.maps.MapView mapView;
    private final com.mapbox.maps.MapboxMap mapboxMap;
    /**
     * Maps a marker name to the id of the dot annotation drawn for it; removeLineMarkers drops the
     * start and end entries when it deletes the dots.
     */
    private final Map<String, String> lineMarkerIds = new HashMap<>();
    /**
     * Maps a prefixed distance key to the id of its km marker annotation; it is cleared together
     * with the km annotations in clearLineFeatures.
     */
    private final Map<String, String> kmMarkerIds = new HashMap<>();
    private final Map<String, String> pendingMarkerIds = new HashMap<>();
    /**
     * Marker bitmaps built by buildKmMarkers, keyed by the truncated distance as text.
     */
    private HashMap<String, Bitmap> kmBitmaps = new HashMap<>();
    private List<Feature> kmFeatures = new ArrayList<>();
    /**
     * Reusable animators by name; the background fade is the only user.
     */
    private HashMap<String, ValueAnimator> animators = new HashMap<>();
    /**
     * Point features for the km markers placed by buildKmMarkers; buildKmMarkers empties it at the
     * start of each call, and clearLineFeatures empties it too.
     */
    private final List<Feature> lineFeatures = new ArrayList<>();
    private com.mapbox.maps.extension.style.sources.generated.GeoJsonSource lineSource;
    private com.mapbox.maps.extension.style.sources.generated.GeoJsonSource kmSource;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Handle of the running playback timer, disposed before a new playback starts and on pause.
     */
    private io.reactivex.disposables.Disposable playbackSubscription;

    private int displayMode;
    /**
     * Distance between km markers in the current unit; updateKmInterval replaces it before markers
     * are built in playRoute and redrawMarkers.
     */
    private int kmInterval = 5;
    /**
     * Number of the next km marker during playback. clearLineFeatures resets it to 1, and
     * addKmMarkerIfDue labels each marker with kmInterval times this value before raising it.
     */
    private int kmMarkerCount;
    /**
     * Set by drawRoute. When it equals gps, playRoute smooths the path the way drawRoute does, so
     * drawRoute has to run first for playback to be smoothed.
     */
    private String coordinateType;
    /**
     * Points already shown during playback; each tick appends to it and pushes the whole list into
     * the polyline.
     */
    private List<Point> pathPoints = new ArrayList<>();
    private AnnotationPlugin annotationPlugin;
    /**
     * The four annotation managers stay null until the first map-loaded callback creates them.
     */
    private PolylineAnnotationManager polylineAnnotations;
    private PointAnnotationManager dotAnnotations;
    private PointAnnotationManager kmMarkerAnnotations;
    private PointAnnotationManager tripAlarmAnnotations;
    /**
     * Trip alarm annotations keyed by the caller's marker id, so a clicked annotation can be
     * turned back into that id.
     */
    private final Map<String, PointAnnotation> markers = new HashMap<>();
    /**
     * Valid route coordinates saved by zoomToSpan; redrawMarkers takes the first and last of them
     * for the start and end markers, and clearAll sets it to null.
     */
    private List<LatLng> routeLatLngs;
    /**
     * Full route saved by zoomToSpan, used to rebuild km markers in setDisplayMode and
     * redrawMarkers.
     */
    private List<WheelPathPoint> wheelPathPoints;
    /**
     * Camera that fits the whole route. zoomToSpan computes it once, and it is restored on pause
     * and by the delayed reset.
     */
    private CameraOptions cameraOptions;
    /**
     * Bound to the main looper so the reset can move the camera. A RESET_WHAT message first tells
     * the idle listener, then restores the saved route camera.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESET_WHAT) {
                AppLogger.debugTag(TAG, "===> handleMessage RESET");
                if (TripRouteMap.this.idleListener != null) {
                    TripRouteMap.this.idleListener.onCameraReset();
                }
                if (cameraOptions != null && mapboxMap != null) {
                    mapboxMap.setCamera(cameraOptions);
                }
            }
        }
    };
    /**
     * Guards run(MapLoaded) so the managers are created and onMapReady is called only on the first
     * load.
     */
    private boolean mapLoaded = false;
    private MapReadyListener readyListener;
    private MapAnimationListener playbackListener;
    private MapStateListener idleListener;
    private MarkerClickListener markerClickListener;
    private final Context context;
    private LogoPlugin logoPlugin;
    private CompassPlugin compassPlugin;
    private GesturesPlugin gesturesPlugin;
    private AttributionPlugin attributionPlugin;
    private ScaleBarPlugin scaleBarPlugin;
    /**
     * Set by the camera-changed callback when the centre differs from the last idle centre; while
     * it is true, the idle callback schedules a reset.
     */
    private boolean cameraMoved;
    /**
     * Camera centre recorded at each idle event and compared with the centre on every camera
     * change.
     */
    private Point lastCameraCenter;

    /**
     * Settings from MapSettingStore, loaded in setDisplayMode or at the start of playback; the
     * playback ticks read isTrafficEnabled from it.
     */
    private MapSetting mapSetting;


    public TripRouteMap(Context context) {
        this.context = context;
        // Creates the map view with the default map options and plugin list and the light style.
        mapView = new com.mapbox.maps.MapView(context, new MapInitOptions(context, com.mapbox.maps.MapInitOptions.Companion.getDefaultMapOptions(context), com.mapbox.maps.MapInitOptions.Companion.getDefaultPluginList(), null, false, "mapbox://styles/mapbox/light-v11", null, 1, "travel"));
        mapboxMap = mapView.getMapboxMap();
        // These bounds keep the camera zoom between 5 and 25.
        CameraBoundsOptions boundsOptions = new com.mapbox.maps.CameraBoundsOptions.Builder()
                .minZoom(MIN_ZOOM)
                .maxZoom(MAX_ZOOM)
                .build();
        mapboxMap.setBounds(boundsOptions);
        // A context that implements MapReadyListener is registered here, so it receives onMapReady
        // without a separate setter call.
        if (context instanceof MapReadyListener) {
            setReadyListener((MapReadyListener) context);
        }
        // Plugins have to be fetched before configureControls, which null-checks each of them.
        bindPlugins();
        configureControls();
        // After this subscription, run(MapLoaded) fires once the style loads; until then every
        // annotation manager is null.
        mapboxMap.subscribeMapLoaded(this);
        mapboxMap.subscribeMapIdle(this);
        mapboxMap.subscribeCameraChanged(this);
    }

    /**
     * Removes the route line, the start and end markers, the km markers and the trip alarm
     * markers, and forgets the saved route coordinates. polylineAnnotations and dotAnnotations are
     * used without null checks, so the map must have loaded.
     */
    private void clearAll() {
        routeLatLngs = null;
        removeLineMarkers();
        clearPathPoints();
        clearLineFeatures();
        clearTripAlarmMarkers();
    }

    private void clearLineFeatures() {
        lineFeatures.clear();
        if (kmMarkerAnnotations != null) {
            kmMarkerAnnotations.deleteAll();
        }
        kmMarkerIds.clear();
        // Restarting at 1 makes the first playback marker show one interval, for example 20 when
        // kmInterval is 20.
        kmMarkerCount = 1;
    }

    private void clearPathPoints() {
        pathPoints.clear();
        polylineAnnotations.deleteAll();
    }

    private void removeLineMarkers() {
        lineMarkerIds.remove(LINE_BEGIN_MARKER_ID);
        lineMarkerIds.remove(LINE_END_MARKER_ID);
        dotAnnotations.deleteAll();
    }

    private void clearTripAlarmMarkers() {
        if (tripAlarmAnnotations != null) {
            tripAlarmAnnotations.deleteAll();
        }
        markers.clear();
    }

    /**
     * 步长为0时，逐点播放轨迹
     *
     * @param result        轨迹点与对应坐标
     * @param totalDuration 总时长 毫秒
     */
    private void startTimedPlayback(Pair<List<WheelPathPoint>, ArrayList<Point>> result, long totalDuration) {
        // Advances one point per tick, spread evenly over totalDuration; the two lists in result
        // share indexes.
        final List<WheelPathPoint> wheelPoints = result.first;
        final ArrayList<Point> points = result.second;
        if (points.isEmpty()) {
            return;
        }
        // startPlayback picks this mode only when the point count is below refresh rate times the
        // zoom setting, so each period is longer than one frame. For example, 450 points over
        // 10000 ms give 22 ms.
        final long INTERVAL_MILLISECONDS = totalDuration / points.size();
        AppLogger.debugTag(TAG, "startMoveMarker: period:::" + INTERVAL_MILLISECONDS);
        // intervalRange emits 0 to size-1 with no initial delay, so the first point shows at once
        // and the last one after size-1 periods.
        Observable.intervalRange(0, points.size(), 0, INTERVAL_MILLISECONDS, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.ioMainTransformer()).subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Runs before the first tick. It stops any earlier playback and clears the
                        // map so the new line starts empty.
                        disposePlayback();
                        playbackSubscription = d;
                        clearAll();
                        pathPoints = new ArrayList<>();
                        // Creates the single polyline, or empties the existing one, so that each
                        // tick can update it in place.
                        updateLineAnnotation(pathPoints, LINE_COLOR);
                        if (playbackListener != null) {
                            playbackListener.onStart();
                        }
                        Point firstPoint = points.get(0);
                        drawBeginMarker(new LatLng(firstPoint.latitude(), firstPoint.longitude()));
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // The tick value is the point index in both lists.
                        Point point = points.get(aLong.intValue());
                        WheelPathPoint wheelPathPoint = wheelPoints.get(aLong.intValue());
                        pathPoints.add(point);
                        AppLogger.debugTag("ccc", " onNext " + aLong + " ma " + pathPoints.size());
                        updateLineAnnotation(pathPoints, LINE_COLOR);
                        // With traffic enabled, no km markers are placed during playback.
                        // startPlayback has already loaded mapSetting.
                        if (!mapSetting.isTrafficEnabled()) {
                            addKmMarkerIfDue(point, wheelPathPoint);
                        }

                        float speed = wheelPathPoint.getSpeed();
                        // The distance is divided by 1000 before it is reported, together with the
                        // speed of the same point.
                        double distance = wheelPathPoint.getDistance() / 1000D;
                        if (playbackListener != null) {
                            playbackListener.onProgress(distance, speed);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppLogger.debugTag(TAG, "===> " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        if (playbackListener != null) {
                            playbackListener.onFinish();
                        }
                        // The end marker goes on the last point once every tick has run.
                        drawEndMarker(new LatLng(points.get(points.size() - 1).latitude(), points.get(points.size() - 1).longitude()));
                    }
                });
    }

    /**
     * 每经过一个里程间隔，添加一个里程标记
     *
     * @param wheelPathPoints 轨迹点
     */
    private void buildKmMarkers(List<WheelPathPoint> wheelPathPoints) {
        // The feature list is cleared first, so a null or empty route leaves it empty.
        lineFeatures.clear();
        if (wheelPathPoints == null || wheelPathPoints.isEmpty()) {
            return;
        }
        // Number of the next marker to place; the label shows this multiple of kmInterval.
        int kmIndex = 1;

        for (int i = 0; i < wheelPathPoints.size(); i++) {
            WheelPathPoint wheelPathPoint = wheelPathPoints.get(i);
            // Whole distance in the current unit, truncated; for example, 41.9 becomes 41.
            int km = (int) UnitManager.INSTANCE.toCurrentUnit(wheelPathPoint.getDistance() / 1000.0);
            // For a non-negative km the remainder test passes for any value, so the decision rests
            // on km / kmInterval reaching kmIndex. With kmInterval 20 and distances 0, 19, 20, 41,
            // 43: 20 gives 1 and places marker 20, 41 gives 2 and places marker 40, and 43 gives
            // 2, which is below 3, so it is skipped.
            if ((km % kmInterval == 0 || (km % kmInterval > 0 && km % kmInterval < kmInterval)) && km / kmInterval >= kmIndex) {
                Feature f = Feature.fromGeometry(Point.fromLngLat(wheelPathPoint.getWgLon(), wheelPathPoint.getWgLat()));
                // The label is kmInterval times kmIndex rather than the actual distance, so a
                // point at 41 placed as the second marker reads 40.
                Bitmap kmBitmap = MapMarkerUtils.createKmMarker(context, String.valueOf(kmInterval * kmIndex), 20, 20);
                f.addStringProperty(PROPERTY_NAME, String.valueOf(km));
                // The feature name and the bitmap key use the actual truncated distance, while the
                // label uses the interval multiple.
                kmBitmaps.put(String.valueOf(km), kmBitmap);
                PointAnnotationOptions markerOptions = createKmMarkerOptions(kmBitmap, Point.fromLngLat(wheelPathPoint.getWgLon(), wheelPathPoint.getWgLat()));
                PointAnnotation markerId = kmMarkerAnnotations.create(markerOptions);

                // Needs kmMarkerAnnotations, which exists only after the map has loaded.
                kmMarkerIds.put(KM_MARKER_PREFIX + km, markerId.getId());
                lineFeatures.add(f);
                kmIndex++;
            }

        }
    }

    private PointAnnotationOptions createKmMarkerOptions(Bitmap kmBitmap, Point point) {
        // The icon offset lifts the image 12 units above the point; addNamedMarker reuses these
        // options for the start and end markers.
        PointAnnotationOptions markerOptions = new PointAnnotationOptions()
                .withPoint(point).withIconImage(kmBitmap).withIconSize(1D)
                .withIconOffset(java.util.Arrays.asList(0D, -12D));

        return markerOptions;
    }


    public View getView() {
        return mapView;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
        AppLogger.debugTag(TAG, "===> map onDestroy");
    }

    /**
     * Does nothing when no playback has run or the last one has already ended.
     */
    private void disposePlayback() {
        if (playbackSubscription != null && !playbackSubscription.isDisposed()) {
            playbackSubscription.dispose();
        }
    }

    public void onPause() {
        // Stops playback, tells the idle listener the camera is being reset, drops any pending
        // reset message, and puts the camera back on the route view saved by zoomToSpan.
        disposePlayback();
        if (cameraOptions != null && idleListener != null) {
            idleListener.onCameraReset();
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (cameraOptions != null) {
            mapboxMap.setCamera(cameraOptions);
        }
    }

    public void onResume() {
    }


    public void onSaveInstanceState(Bundle outState) {
    }

    public void setLogoMargins(MapGestureEvent spec, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // Delegates the logo layout to LogoPositionHelper, passing the plugin fetched in
        // bindPlugins.
        LogoPositionHelper.applyLogoSettings(logoPlugin, spec, marginLeft, marginTop, marginRight, marginBottom);
    }

    public void setLogoPosition(MapAlignment spec, float logoMargins, float logoVertical, float mapWidth, float mapHeight, float verticalMargin, boolean hasNavInfo) {
        LogoPositionHelper.updateLogoPosition(logoPlugin, spec, logoMargins, logoVertical, mapWidth, mapHeight, verticalMargin, hasNavInfo);
    }

    public void moveCamera(double latitude, double longitude) {
        // Centres on the point at a fixed zoom of 14.5; Point.fromLngLat takes longitude first.
        CameraOptions options = new CameraOptions.Builder().center(Point.fromLngLat(longitude, latitude)).zoom(14.5).build();
        mapboxMap.setCamera(options);
    }

    /**
     * Converts dp to pixels with the system display metrics rather than the map's context; for
     * example, 38 dp at density 2 gives 76 px.
     */
    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    private void bindPlugins() {
        // Plugins are looked up by their Mapbox ids; configureControls checks each of them for
        // null.
        logoPlugin = (LogoPlugin) mapView.getPlugin("MAPBOX_LOGO_PLUGIN_ID");
        compassPlugin = (CompassPlugin) mapView.getPlugin("MAPBOX_COMPASS_PLUGIN_ID");
        gesturesPlugin = (GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
        attributionPlugin = (AttributionPlugin) mapView.getPlugin("MAPBOX_ATTRIBUTION_PLUGIN_ID");
        scaleBarPlugin = (ScaleBarPlugin) mapView.getPlugin("MAPBOX_SCALEBAR_PLUGIN_ID");
        annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
    }

    /**
     * Leaves only the logo visible; attribution, compass and scale bar are switched off.
     */
    private void configureControls() {
        if (logoPlugin != null) {
            logoPlugin.setEnabled(true);
        }
        if (attributionPlugin != null) {
            attributionPlugin.setEnabled(false);
            attributionPlugin.setClickable(false);
        }
        if (compassPlugin != null) {
            compassPlugin.setEnabled(false);
        }
        if (scaleBarPlugin != null) {
            scaleBarPlugin.setEnabled(false);
        }
    }

    /**
     * 根据距离设置里程标记的间隔
     *
     * @param distance 距离
     */
    private void updateKmInterval(double distance) {
        // The thresholds apply to the converted value; for example, 150 gives an interval of 20,
        // 500 gives 200, and 1200 gives 500.
        double unitKm = UnitManager.INSTANCE.toCurrentUnit(distance);
        if (unitKm < 200) {
            kmInterval = 20;
        } else if (unitKm >= 200 && unitKm < 1000) {
            kmInterval = 200;
        } else {
            kmInterval = 500;
        }
    }

    /**
     * Draws the whole route as a polyline.
     */
    public void drawRoute(List<WheelPathPoint> path, boolean cacheable, int padding,String coordinateType) {
        // Stored so that playRoute applies the same smoothing rule.
        this.coordinateType = coordinateType;
        //抽吸算法
        if (path != null && path.size() > 2) {
            if ("gps".equals(coordinateType)) {
                path = WheelPathSmoother.smoothTrajectory(path);
            }
        }
        // path must be non-null here, because its size is logged.
        AppLogger.debugTag(TAG, "===> drawPolyLine 抽吸后  " + path.size());
        List<Point> lineLatLngs = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            WheelPathPoint wheelPathPoint = path.get(i);
            lineLatLngs.add(Point.fromLngLat(wheelPathPoint.getWgLon(), wheelPathPoint.getWgLat()));
        }
        PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                .withPoints(lineLatLngs).withLineWidth((double) LINE_WIDTH).withLineJoin(com.mapbox.maps.extension.style.layers.properties.generated.LineJoin.ROUND)
                .withLineColor(com.mapbox.maps.extension.style.utils.ColorUtils.INSTANCE.colorToRgbaString(LINE_COLOR));

        // Adds a new polyline on each call; updateLineAnnotation later edits whichever polyline
        // comes first in the manager.
        polylineAnnotations.create(polylineAnnotationOptions);

    }

    /**
     * 步长不为0时，按步长分段播放轨迹
     *
     * @param result    轨迹点与对应坐标
     * @param chunkSize 步长
     * @param durationMs 总时长 毫秒
     */
    private void startChunkedPlayback(Pair<List<WheelPathPoint>, ArrayList<Point>> result, int chunkSize, long durationMs) {
        // Works like startTimedPlayback, but each tick adds chunkSize points, so long routes
        // finish in the same total time.
        final List<WheelPathPoint> wheelPoints = result.first;
        final ArrayList<Point> points = result.second;
        // Number of ticks; the last tick also takes the leftover points. For example, 1900 points
        // with chunkSize 3 give 633 ticks of 15 ms each over 10000 ms.
        long size = points.size() / chunkSize;
        long timeInterval = durationMs / size;
        Observable.intervalRange(0, size, 0, timeInterval, TimeUnit.MILLISECONDS).compose(RxSchedulers.ioMainTransformer())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Same reset as the timed playback, except that no empty polyline is
                        // created here; the first tick creates it.
                        disposePlayback();
                        playbackSubscription = d;
                        clearAll();
                        pathPoints = new ArrayList<>();
                        if (playbackListener != null) {
                            playbackListener.onStart();
                        }
                        Point firstPoint = points.get(0);
                        drawBeginMarker(new LatLng(firstPoint.latitude(), firstPoint.longitude()));
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // Tick n covers points from n times chunkSize up to the next chunk start,
                        // and the last tick runs to the end; for example, tick 632 of 1900 points
                        // covers indexes 1896 to 1899.
                        int start = aLong.intValue() * chunkSize;
                        int end;
                        if (aLong == size - 1) {
                            end = points.size();
                        } else {
                            end = start + chunkSize;
                        }
                        // subList is a view of points; addAll copies its elements into pathPoints.
                        List<Point> chunkedData = points.subList(start, end);
                        pathPoints.addAll(chunkedData);
                        updateLineAnnotation(pathPoints, LINE_COLOR);
                        WheelPathPoint wheelPathPoint;
                        Point point;
                        // Progress and km markers use the first point of the next chunk, or the
                        // final point on the last tick, so the index stays inside both lists.
                        if (aLong == size - 1) {
                            wheelPathPoint = wheelPoints.get(end - 1);
                            point = points.get(end - 1);
                        } else {
                            wheelPathPoint = wheelPoints.get(end);
                            point = points.get(end);
                        }
                        if (!mapSetting.isTrafficEnabled()) {
                            addKmMarkerIfDue(point, wheelPathPoint);
                        }
                        float speed = wheelPathPoint.getSpeed();
                        double distance = wheelPathPoint.getDistance() / 1000D;
                        if (playbackListener != null) {
                            playbackListener.onProgress(distance, speed);
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        if (playbackListener != null) {
                            playbackListener.onFinish();
                        }
                        drawEndMarker(new LatLng(points.get(points.size() - 1).latitude(), points.get(points.size() - 1).longitude()));
                    }
                });
    }

    public void setDisplayMode(int displayMode, boolean animate) {
        if (mapboxMap == null) {
            return;
        }
        // Settings are reloaded on every call, so later marker and playback choices see the
        // current traffic flag.
        mapSetting = MapSettingStore.getInstance().getMapSetting();
        // The first call loads the style with a background layer; later calls only fade that
        // background when the mode changes.
        if (styleConfig == null) {
            com.mapbox.maps.extension.style.layers.generated.BackgroundLayer backgroundLayer = new com.mapbox.maps.extension.style.layers.generated.BackgroundLayer(BACKGROUND_LAYER_ID);
            // Mode 0 starts fully opaque and any other mode starts transparent.
            backgroundLayer.backgroundOpacity(displayMode == 0 ? 1D : 0D);
            com.mapbox.maps.extension.style.StyleExtensionImpl.Builder styleBuilder = new com.mapbox.maps.extension.style.StyleExtensionImpl.Builder("mapbox://styles/mapbox/light-v11");
            // LayerPosition with LINE_LAYER_ID as its middle argument puts the background below
            // the route line layer.
            styleBuilder.layerAtPosition(new kotlin.Pair<>(backgroundLayer, new LayerPosition(null, LINE_LAYER_ID, null)));
            styleConfig = styleBuilder.build();
            mapboxMap.loadStyle(styleBuilder.build());
        } else {
            // Fades only when the mode actually changes: switching to mode 0 fades in to full
            // opacity, and switching to mode 1 fades out. Other values leave the background as it
            // is but are still stored.
            switch (displayMode) {
                case 0:
                    if (this.displayMode != displayMode) {
                        animateBackground(true);
                    }
                    break;
                case 1:
                    if (this.displayMode != displayMode) {
                        animateBackground(false);
                    }
                    break;
                default:
                    break;
            }
        }

        this.displayMode = displayMode;

        // With traffic enabled, km markers are removed. Otherwise they are rebuilt from the saved
        // route only when none are shown, so repeated calls do not stack them.
        if (mapSetting.isTrafficEnabled()) {
            clearLineFeatures();
        } else {
            if (kmMarkerAnnotations != null && kmMarkerAnnotations.getAnnotations().isEmpty()) {
                buildKmMarkers(wheelPathPoints);
            }
        }
    }

    /**
     * draw end marker
     * @param pointLatLng
     */
    private void drawEndMarker(LatLng pointLatLng) {
        // The start and end markers both go through addNamedMarker and differ only in bitmap and
        // key.
        Bitmap index = MapMarkerUtils.createStartOrEndMarker(context, false);
        addNamedMarker(LINE_END_MARKER_ID, Point.fromLngLat(pointLatLng.getLongitude(), pointLatLng.getLatitude()), index);
    }

    /**
     * draw begin marker
     * @param pointLatLng
     */
    private void drawBeginMarker(LatLng pointLatLng) {
        Bitmap index = MapMarkerUtils.createStartOrEndMarker(context, true);
        addNamedMarker(LINE_BEGIN_MARKER_ID, Point.fromLngLat(pointLatLng.getLongitude(), pointLatLng.getLatitude()), index);
    }

    /**
     * 播放轨迹时，每经过一个里程间隔绘制一个里程标记
     * @param wheelPoint 标记位置
     * @param wheelPathPoint 轨迹点
     */
    private void addKmMarkerIfDue(Point wheelPoint, WheelPathPoint wheelPathPoint) {
        // Truncated distance in the current unit, computed as in buildKmMarkers.
        int distanceKm = (int) UnitManager.INSTANCE.toCurrentUnit(wheelPathPoint.getDistance() / 1000.0);
        // As in buildKmMarkers, the remainder test passes for non-negative values, so a marker is
        // added whenever distanceKm / kmInterval reaches kmMarkerCount.
        if (distanceKm % kmInterval == 0 || (distanceKm % kmInterval > 0 && distanceKm % kmInterval < kmInterval)) {
            int kmIndex = distanceKm / kmInterval;
            // At most one marker is added per tick, so when a jump skips several intervals, the
            // rest follow on later ticks. With interval 20 and count 1, a point at 41 gets label
            // 20, and the next point, still at index 2, gets 40.
            if (kmIndex >= kmMarkerCount) {
                Bitmap kmBitmap = MapMarkerUtils.createKmMarker(context, String.valueOf(kmInterval * kmMarkerCount), 20, 20);
                PointAnnotationOptions markerOptions = createKmMarkerOptions(kmBitmap, wheelPoint);
                PointAnnotation markerId = kmMarkerAnnotations.create(markerOptions);
                // The key uses the actual distance, so a later marker at the same truncated
                // distance replaces the stored id.
                kmMarkerIds.put(KM_MARKER_PREFIX + distanceKm, markerId.getId());
                kmMarkerCount++;

            }
        }
    }

    /**
     * Fades the background layer in or out.
     *
     * @param toDark
     */
    private void animateBackground(boolean toDark) {
        // A single animator is kept and reused for every fade.
        if (animators.get("background") == null) {
            animators.put("background", new ValueAnimator());
        }
        ValueAnimator va = animators.get("background");
        // true fades the background to full opacity over 500 ms, and false fades it out
        // completely.
        if (toDark) {
            va.setFloatValues(0.0f, 1.0f);
        } else {
            va.setFloatValues(1.0f, 0.0f);
        }
        va.setDuration(500);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                // Each frame writes the animated value straight into the background layer's
                // opacity property.
                mapboxMap.setStyleLayerProperty(BACKGROUND_LAYER_ID, "background-opacity", Value.valueOf(progress));
            }
        });
        va.start();
    }

    /**
     * Receives onStart, onProgress with the distance divided by 1000 and the speed, and onFinish,
     * in both playback modes.
     */
    public void setPlaybackListener(MapAnimationListener playbackListener) {
        this.playbackListener = playbackListener;
    }


    /**
     * Told when the camera centre moves and when the camera is reset to the route view.
     */
    public void setIdleListener(MapStateListener idleListener) {
        this.idleListener = idleListener;
    }

    public void setReadyListener(MapReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setMarkerClickListener(MarkerClickListener markerClickListener) {
        this.markerClickListener = markerClickListener;
    }


    public void takeSnapshot(final SnapshotListener listener) {
        // The listener receives the bitmap from the map view, which may be null; a null listener
        // is ignored.
        mapView.snapshot(new MapView.OnSnapshotReady() {
            @Override
            public void onSnapshotReady(final @Nullable Bitmap bitmap) {
                if (listener != null) {
                    listener.onSnapshotReady(bitmap);
                }
            }
        });
    }

    /**
     * 轨迹回放
     *
     * @param path          坐标点
     * @param segments      分段坐标点
     * @param cacheable
     * @param totalDistance 里程
     */
    @SuppressLint("CheckResult")
    public void playRoute(final List<WheelPathPoint> path, final List<List<WheelPathPoint>> segments, final boolean cacheable, final double totalDistance) {
        // The km marker interval is chosen from the total distance divided by 1000 before any
        // marker is placed.
        updateKmInterval(totalDistance / 1000);
        // Builds matching lists of path points and map points, smoothing gps data as drawRoute
        // does, and emits them once as a pair.
        Observable.create(new ObservableOnSubscribe<Pair<List<WheelPathPoint>, ArrayList<Point>>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<List<WheelPathPoint>, ArrayList<Point>>> e) throws Exception {
                ArrayList<Point> lineinterEntries = new ArrayList<>();
                List<WheelPathPoint> path_;
                if ("gps".equals(coordinateType)) {
                    path_ = WheelPathSmoother.smoothTrajectory(path);
                } else {
                    path_ = path;
                }
                for (int i = 0; i < path_.size(); i++) {
                    WheelPathPoint wheelPathPoint = path_.get(i);
                    lineinterEntries.add(Point.fromLngLat(wheelPathPoint.getWgLon(), wheelPathPoint.getWgLat()));
                }
                e.onNext(Pair.create(path_, lineinterEntries));
                e.onComplete();
            }
        }).compose(RxSchedulers.ioMainTransformer()).subscribe(pair -> {
            startPlayback(pair);
        });
    }

    public Coordinate createLatLng(double lat, double lng) {
        return new Coordinate(lat, lng);
    }


    public void updateLineAnnotation(List<Point> points, int color) {
        // Only the first polyline in the manager is edited; the colour applies only when none
        // exists yet and a new one is created.
        List<PolylineAnnotation> annotations = polylineAnnotations.getAnnotations();
        if (!annotations.isEmpty()) {
            // 修改已有的线
            PolylineAnnotation annotation = annotations.get(0);
            annotation.setPoints(points);
            polylineAnnotations.update(annotation);
        } else {
            PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                    .withPoints(points)
                    .withLineWidth((double) LINE_WIDTH)
                    .withLineJoin(com.mapbox.maps.extension.style.layers.properties.generated.LineJoin.ROUND)
                    .withLineColor(color);

            PolylineAnnotation polylineAnnotation = polylineAnnotations.create(polylineAnnotationOptions);
        }
    }


    /**
     * Fits the camera to the whole route; the computed camera is kept for later calls.
     */
    public void zoomToSpan(List<WheelPathPoint> wheelData) {
        // The camera is computed only once; later calls keep the first route and its camera and
        // simply apply the camera again.
        if (cameraOptions == null) {
            List<Point> points = new ArrayList<>();
            List<LatLng> latLngs = new ArrayList<>();
            for (int i = 0; i < wheelData.size(); i++) {
                WheelPathPoint wheelPathPoint = wheelData.get(i);
                // Points with a latitude at or below -90 or above 90 are logged and left out of
                // the fit and of routeLatLngs, but wheelPathPoints still keeps the full list.
                if (wheelPathPoint.getWgLat() <= -90 || wheelPathPoint.getWgLat() > 90) {
                    AppLogger.warnTag(TAG, "zoomToSpan err  " + JsonUtils.toJson(wheelPathPoint));
                    continue;
                }
                latLngs.add(new LatLng(wheelPathPoint.getWgLat(), wheelPathPoint.getWgLon()));
                points.add(Point.fromLngLat(wheelPathPoint.getWgLon(), wheelPathPoint.getWgLat()));
            }

            wheelPathPoints = wheelData;
            routeLatLngs = latLngs;
            CameraOptions cameraOptionsBuidler = new com.mapbox.maps.CameraOptions.Builder()
                    .build();
            // Keeps 110 dp at the top, 38 dp on each side and 380 dp at the bottom free of the
            // route; EdgeInsets takes top, left, bottom, right.
            double margin = dpToPx(38);
            EdgeInsets edgeInsets = new EdgeInsets(dpToPx(110), margin, dpToPx(380), margin);
            // The fit is capped at zoom 15 and uses no screen offset.
            cameraOptions = mapboxMap.cameraForCoordinates(points, cameraOptionsBuidler, edgeInsets, 15D, new ScreenCoordinate(0D, 0D));


        }
        mapboxMap.setCamera(cameraOptions);
    }


    public void addNamedMarker(String markerId, Point takeLatLng, Bitmap index) {
        // Returns early when the annotation plugin is missing; otherwise the dot manager must
        // already exist.
        if (annotationPlugin == null) {
            return;
        }
        // Reuses the km marker options, so the icon sits 12 units above the point.
        PointAnnotationOptions polygonAnnotationOptions = createKmMarkerOptions(index, takeLatLng);

        PointAnnotation annotation = dotAnnotations.create(polygonAnnotationOptions);
        // Markers with a null or empty name are drawn but not recorded.
        if (!TextUtils.isEmpty(markerId)) {
            lineMarkerIds.put(markerId, annotation.getId());
        }

    }


    /**
     * Chooses the playback mode from the point count and the display refresh rate.
     */
    private void startPlayback(Pair<List<WheelPathPoint>, ArrayList<Point>> result) {
        AppLogger.debugTag(TAG, "start WheelPathPoint：：" + result.first.size() + "  Point::" + result.second.size());
        // Loads the settings if setDisplayMode has not run yet, because the ticks read them.
        if (mapSetting == null) {
            mapSetting = MapSettingStore.getInstance().getMapSetting();
        }

        /** 轨迹回放总时长 */
        long durationMs = mapSetting.getZoomLevel() * 1000L;
        // Total frames in the playback: refresh rate times the zoom setting, which also gives the
        // length in seconds. For example, at 60 Hz and 10 this is 600 frames over 10000 ms. Both
        // values must be positive, because the product is used as a divisor.
        long perSecondInt = (long) getRefreshRate() * mapSetting.getZoomLevel();
        // Points per frame, truncated. For example, 450 points give 0 and play one point per tick,
        // while 1900 points give 3 and play in chunks of three.
        int step = (int) (result.first.size() / perSecondInt);
        if (step == 0) {
            AppLogger.debugTag(TAG, "===> start  step == 0");
            startTimedPlayback(result, durationMs);
        } else {
            AppLogger.debugTag(TAG, "===> start  step！= 0");
            startChunkedPlayback(result, step, durationMs);
        }

    }

    private int getRefreshRate() {

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Returns the default display's refresh rate truncated to a whole number; for example,
        // 59.94 becomes 59.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return (int) wm.getDefaultDisplay().getRefreshRate();
    }

    /**
     * OnPointAnnotationClickListener
     */
    private boolean dispatchMarkerClick(PointAnnotation annotation) {
        // Without a click listener, the click is not consumed.
        if (markerClickListener == null) {
            return false;
        }
        // This is a linear search over the trip alarm markers. It returns false when
        // nothing matches, so the click is not consumed.
        for (Map.Entry<String, PointAnnotation> entry : markers.entrySet()) {
            // Matches by annotation id and returns the listener's answer for the caller's marker
            // id.
            if (entry.getValue().getId().equals(annotation.getId())) {
                return markerClickListener.onMarkerClick(entry.getKey());
            }
        }
        return false;
    }

    /**
     * Add custom marker to trip alarm layer with view image
     */
    public void addCustomMarker(String markerId, boolean show, Coordinate coordinate, View view, int zIndex,
                                float alpha, float anchorU, float anchorV) {
        // Skips with a log line when the map has not loaded yet or when the coordinate or view is
        // missing.
        if (tripAlarmAnnotations == null || coordinate == null || view == null) {
            AppLogger.debugTag(TAG, "===> addMarker skipped markerId=" + markerId + " tripAlarmManager=" + (tripAlarmAnnotations != null));
            return;
        }

        // Only an anchor of exactly 0.5, 0.5 centres the icon; any other pair anchors it at the
        // bottom.
        com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor iconAnchor = anchorU == 0.5f && anchorV == 0.5f
                ? com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor.CENTER : com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor.BOTTOM;
        Point point = Point.fromLngLat(coordinate.getLongitude(), coordinate.getLatitude());
        // The view is drawn into a bitmap through MapMarkerUtils when the marker is created.
        PointAnnotationOptions markerOptions = new PointAnnotationOptions().withPoint(point).withIconImage(MapMarkerUtils.viewToBitmap(view)).withIconAnchor(iconAnchor).withIconRotate((double) alpha);
        // zIndex becomes the symbol sort key, which orders overlapping alarm markers.
        markerOptions.withSymbolSortKey((double) zIndex);
        PointAnnotation to = tripAlarmAnnotations.create(markerOptions);
        // The caller's id is the value dispatchMarkerClick reports back when this marker is
        // clicked.
        markers.put(markerId, to);

        AppLogger.debugTag(TAG, "===> addMarker custom markerId=" + markerId + " lat=" + coordinate.getLatitude() + " lon=" + coordinate.getLongitude());
    }


    /**
     * Public entry to clearAll; the map must have loaded.
     */
    public void clear() {
        clearAll();
    }

    @Override
    public void run(@NonNull MapLoaded loaded) throws com.mapbox.maps.plugin.InvalidPluginConfigurationException {
        // Creates the managers once, in the order line, dots, km markers, alarms. Each config
        // gives the layer it is placed below, then its own layer id and source id.
        if (!mapLoaded) {
            polylineAnnotations = (PolylineAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig(MARKER_LAYER_ID, LINE_LAYER_ID, LINE_SOURCE_ID));
            dotAnnotations = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig(BACKGROUND_LAYER_ID, MARKER_LAYER_ID, DOT_SOURCE_ID));
            kmMarkerAnnotations = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig(MARKER_LAYER_ID, KM_MARKER_LAYER_ID, KM_SOURCE_ID));
            tripAlarmAnnotations = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig(KM_MARKER_LAYER_ID, TRIP_ALARM_LAYER_ID, TRIP_ALARM_SOURCE_ID));
            // Only trip alarm markers react to clicks.
            tripAlarmAnnotations.addClickListener((OnPointAnnotationClickListener) marker -> dispatchMarkerClick(marker));

            // onMapReady follows manager creation, so the listener can draw straight away.
            if (readyListener != null) {
                readyListener.onMapReady();
            }
        }
        mapLoaded = true;
        AppLogger.debugTag(TAG, " mapLoaded ");

    }

    /**
     * Rebuilds the km markers from the saved route and redraws the start and end markers, so
     * zoomToSpan has to run first. maptime is passed to updateKmInterval as the distance.
     */
    public void redrawMarkers(Double maptime) {
        AppLogger.debugTag(TAG, "===> addMarker");
        updateKmInterval(maptime);
        buildKmMarkers(wheelPathPoints);
        // Routes with two or fewer valid points get no start or end markers.
        if (routeLatLngs == null || routeLatLngs.size() <= 2) {
            return;
        }
        LatLng begin = routeLatLngs.get(0);
        Bitmap indexBegin = MapMarkerUtils.createStartOrEndMarker(context, true);
        addNamedMarker(LINE_BEGIN_MARKER_ID, Point.fromLngLat(begin.longitude, begin.latitude), indexBegin);

        LatLng end = routeLatLngs.get(routeLatLngs.size() - 1);
        Bitmap indexEnd = MapMarkerUtils.createStartOrEndMarker(context, false);
        addNamedMarker(LINE_END_MARKER_ID, Point.fromLngLat(end.longitude, end.latitude), indexEnd);
    }

    @Override
    public void run(@NonNull MapIdle mapIdle) {
        // The centre is saved before the listener checks, so camera changes always compare against
        // the latest idle centre.
        lastCameraCenter = mapboxMap.getCameraState().getCenter();
        if (idleListener == null) {
            return;
        }
        if (cameraOptions == null) {
            return;
        }
        // After the map has moved, the route camera is restored 3 seconds after the map goes idle,
        // unless another move cancels the reset.
        if (cameraMoved) {
            messageHandler.sendEmptyMessageDelayed(RESET_WHAT, 3000L);
        }
    }

    @Override
    public void run(@NonNull CameraChanged cameraChanged) {
        Point cameraCenter = cameraChanged.getCameraState().getCenter();
        // Any centre that differs from the last idle centre counts as a move, and so does any
        // change before the first idle event.
        if (lastCameraCenter == null || !lastCameraCenter.equals(cameraCenter)) {
            cameraMoved = true;
            if (idleListener == null) {
                return;
            }
            idleListener.onCameraMoved();
            // A move cancels a pending reset; removeCallbacksAndMessages(null) clears every
            // message on this handler.
            if (messageHandler.hasMessages(RESET_WHAT)) {
                messageHandler.removeCallbacksAndMessages(null);
            }

        }
    }
}
