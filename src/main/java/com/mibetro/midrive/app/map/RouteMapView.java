/*
 * Wraps a Mapbox MapView that shows a route with view-based point markers. The constructor builds
 * the view, looks up its plugins, keeps the logo, hides attribution, compass and scale bar, turns
 * off touch gestures, and subscribes to the map-loaded event. When the map loads, run creates the
 * polyline and point annotation managers, records the style, and then tells the registered ready
 * listener. The drawing and marker methods return early or find nothing until that has happened.
 * Markers are Android views rendered to bitmaps. Caller-chosen ids are mapped to Mapbox annotation
 * ids so later calls can move, rotate, restyle or relabel those markers.
 */
package com.mibetro.midrive.app.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.map.utils.MapMarkerUtils;
import com.mibetro.midrive.base.map.MapAlignment;
import com.mibetro.midrive.base.map.MapGestureEvent;
import com.mibetro.midrive.base.map.model.Coordinate;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mapbox.common.Cancelable;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapInitOptions;
import com.mapbox.maps.MapLoaded;
import com.mapbox.maps.MapLoadedCallback;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;

import com.mibetro.midrive.base.map.listener.MapReadyListener;

public class RouteMapView implements MapLoadedCallback {
    private final static String TAG = "RouteMapView";
    /**
     * Null until run stores the loaded style; addMarkerAt and drawRoute use it only as a readiness
     * check.
     */
    private Style style;
    private final MapboxMap mapboxMap;
    private AnnotationPlugin annotationPlugin;

    /**
     * Created once in run. The lookup methods return early while it is null, but addMarker does
     * not check it, so markers can only be added after the map has loaded.
     */
    private PointAnnotationManager pointAnnotationManager;

    private PolylineAnnotationManager polylineAnnotationManager;
    private final MapView mapView;
    private LogoPlugin logoPlugin;
    private CompassPlugin compassPlugin;
    private GesturesPlugin gesturesPlugin;
    private AttributionPlugin attributionPlugin;
    private ScaleBarPlugin scaleBarPlugin;

    /**
     * Handle for the map-loaded subscription made in the constructor.
     */
    private Cancelable mapLoadedCancelable;
    /**
     * Called from run after the managers and style are set, so it must be assigned before loading
     * finishes to be told about it.
     */
    private MapReadyListener routeListener;

    public RouteMapView(Context context) {
        // The default plugin list supplies the plugins that initPlugins looks up by id; the style
        // URI and remaining arguments are passed straight to the Mapbox constructor.
        MapInitOptions mapInitOptions = new MapInitOptions(context, MapInitOptions.Companion.getDefaultMapOptions(context), MapInitOptions.Companion.getDefaultPluginList(), null, false, "mapbox://styles/mapbox/light-v11", null, 1, "travel");

        this.mapView = new MapView(context, mapInitOptions);
        this.mapboxMap = this.mapView.getMapboxMap();

        // Must come before applyUiSettings, which reads the plugin fields filled here; with the
        // order swapped, every setting would be skipped by its null check.
        initPlugins();

        applyUiSettings();

        // Registers this object so that run fires once the map has loaded.
        this.mapLoadedCancelable = mapboxMap.subscribeMapLoaded(this);
    }

    /**
     * Each plugin is touched only if its lookup succeeded. The gesture settings switch off rotate,
     * pitch, pinch-to-zoom and scroll.
     */
    private void applyUiSettings() {

        if (this.logoPlugin != null) {
            this.logoPlugin.setEnabled(true);
        }
        if (this.attributionPlugin != null) {
            this.attributionPlugin.setEnabled(false);
            this.attributionPlugin.setClickable(false);
        }
        if (this.compassPlugin != null) {
            this.compassPlugin.setEnabled(false);
        }
        if (this.scaleBarPlugin != null) {
            this.scaleBarPlugin.setEnabled(false);
        }
        if (this.gesturesPlugin != null) {
            this.gesturesPlugin.setRotateEnabled(false);
            this.gesturesPlugin.setPitchEnabled(false);
            this.gesturesPlugin.setPinchToZoomEnabled(false);
            this.gesturesPlugin.setScrollEnabled(false);
        }
    }

    /**
     * Looks plugins up by string id and casts them; a lookup that returns null leaves its field
     * null, which applyUiSettings and the marker methods check for.
     */
    private void initPlugins() {
        this.logoPlugin = (LogoPlugin) this.mapView.getPlugin("MAPBOX_LOGO_PLUGIN_ID");
        this.compassPlugin = (CompassPlugin) this.mapView.getPlugin("MAPBOX_COMPASS_PLUGIN_ID");
        this.gesturesPlugin = (GesturesPlugin) this.mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
        this.attributionPlugin = (AttributionPlugin) this.mapView.getPlugin("MAPBOX_ATTRIBUTION_PLUGIN_ID");
        this.scaleBarPlugin = (ScaleBarPlugin) this.mapView.getPlugin("MAPBOX_SCALEBAR_PLUGIN_ID");
        this.annotationPlugin = (AnnotationPlugin) this.mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
    }


    private final static String ROUTE_SOURCE_ID = "ROUTE_SOURCE_ID";
    private final static String ROUTE_ICON_ID = "ROUTE_ICON_ID";
    private final static String MARK_LAYER_ID = "mark_layer";
    private final static String TRACK_LAYER_ID = "track_layer";
    private final static String TRACK_SOURCE_ID = "track_source";
    private final static String MARK_SOURCE_ID = "mark_source";
    private final static String START_MARK_ID = "start_mark";
    private final static String END_MARK_ID = "end_mark";
    private final static String START_VIEW_ID = "start_view";
    private final static String END_VIEW_ID = "end_view";

    /**
     * Maps caller-supplied marker ids to the ids Mapbox assigns. Only markers added with a
     * non-empty id are entered, and reusing an id replaces the earlier mapping.
     */
    private final Map<String, String> annotationIds = new HashMap<>();

    /**
     * Renders the view to a bitmap and creates a point annotation at position. A null anchor
     * becomes BOTTOM, a null rotation 0 and a null scale 0 before they are applied as icon anchor,
     * rotation and size.
     */
    public void addMarker(String id, View view, Point position, IconAnchor anchorMode, Float rotate, Double scale) {
        if (this.annotationPlugin == null) {
            return;
        }
        Bitmap bitmap = MapMarkerUtils.viewToBitmap(view);
        if (anchorMode == null) {
            anchorMode = IconAnchor.BOTTOM;
        }

        if (scale == null) {
            scale = Double.valueOf(0);
        }
        if (rotate == null) {
            rotate = Float.valueOf(0);
        }
        PointAnnotationOptions pointAnnotationOptions = new PointAnnotationOptions();
        pointAnnotationOptions.withPoint(position).withIconImage(bitmap).withIconAnchor(anchorMode).withIconRotate(rotate.doubleValue()).withIconSize(scale);
        // pointAnnotationManager exists only after run, so this line depends on the map having
        // loaded.
        String annotationId = this.pointAnnotationManager.create(pointAnnotationOptions).getId();
        if (!TextUtils.isEmpty(id)) {
            annotationIds.put(id, annotationId);
        }
    }

    /**
     * Converts the Coordinate to a Mapbox point (longitude first) and forwards to addMarker,
     * passing width as the icon size and angle as the rotation. Returns without effect until run
     * has set style.
     */
    public void addMarkerAt(String id,
                            boolean draggable, Coordinate position, View view, int width, float angle,
                            float anchorX, float anchorY) {
        if (annotationPlugin == null) {
            return;
        }
        if (style == null) {
            return;
        }
        IconAnchor iconAnchor = null;
        // Only the exact pair 0.5/0.5 maps to CENTER. Any other pair, for example anchorX 0.5 with
        // anchorY 1, leaves null, so addMarker falls back to BOTTOM.
        if (anchorX == 0.5 && anchorY == 0.5) {
            iconAnchor = IconAnchor.CENTER;
        }
        addMarker(id, view, Point.fromLngLat(position.getLongitude(), position.getLatitude()), iconAnchor, angle, (double) width);
    }

    /**
     * Draws one polyline through points and puts the startView and endView markers on its ends.
     * Needs the map loaded and at least two points; with fewer, the map is left untouched.
     */
    public void drawRoute(View startView, View endView,
                          List<Pair<Double, Double>> points, List<Integer> color,
                          int width, int drawWaypoints, int startIcon, int endIcon, int waypointsIcon,
                          String waypointInterval, float pathSimplificationTolerance) {
        if (style == null) {
            return;
        }
        if (points.size() < 2) {
            return;
        }
        if (this.annotationPlugin == null) {
            return;
        }


        List<Point> lst = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            // Each pair holds latitude first and longitude second, while Mapbox points take
            // longitude first, hence the swap.
            lst.add(Point.fromLngLat(points.get(i).second, points.get(i).first));
        }
        PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions();
        polylineAnnotationOptions.withPoints(lst);
        polylineAnnotationOptions.withLineJoin(LineJoin.ROUND);
        polylineAnnotationOptions.withLineWidth((double) width);
        // Only the first colour is applied, so an empty colour list throws here.
        polylineAnnotationOptions.withLineColor(color.get(0));
        PolylineAnnotation polylineAnnotation = this.polylineAnnotationManager.create(polylineAnnotationOptions);
        // The end markers get an empty id, so they are not entered in annotationIds and cannot be
        // looked up later. They use icon size 2 and the default BOTTOM anchor.
        addMarker("", startView, lst.get(0), null, null, 2d);
        addMarker("", endView, lst.get(lst.size() - 1), null, null, 2d);

    }


    public MapView getMapView() {
        return mapView;
    }

    public void onCreate(Bundle savedInstanceState) {
    }


    public void moveCamera(double latitude, double longitude, float angle) {
        // Centres on the given point at a fixed zoom of 14.5, with the bearing set to angle
        // degrees.
        CameraOptions cameraOptions = new CameraOptions.Builder().center(Point.fromLngLat(longitude, latitude)).zoom(14.5d).bearing((double) angle).build();
        mapboxMap.setCamera(cameraOptions);
    }

    public void setLogoMargins(final MapGestureEvent event, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // Hands the logo plugin to LogoPositionHelper; the plugin is null if its lookup failed.
        LogoPositionHelper.applyLogoSettings(logoPlugin, event, marginLeft, marginTop, marginRight, marginBottom);
    }

    public void setLogoPosition(final MapAlignment mapAlignment, float logoMargins, float logoVertical, float mapWidth, float mapHeight, float verticalMargin, boolean hasNavInfo) {
        LogoPositionHelper.updateLogoPosition(logoPlugin, mapAlignment, logoMargins, logoVertical, mapWidth, mapHeight, verticalMargin, hasNavInfo);
    }

    /**
     * 设置标记视图
     *
     * @param id   注记标识
     * @param view 标记视图
     */
    public void setMarkerView(String id, View view, String arg) {
        // The lookup goes through annotationIds. An id that was never registered gives null, which
        // matches no annotation, so the call does nothing. A null view keeps the current bitmap,
        // but the annotation is still passed to update.
        if (pointAnnotationManager == null) {
            return;
        }
        PointAnnotation touchedAnnotation = null;
        for (PointAnnotation annotation : pointAnnotationManager.getAnnotations()) {
            if (annotation.getId().equals(annotationIds.get(id))) {
                touchedAnnotation = annotation;
                break;
            }
        }
        if (touchedAnnotation != null) {
            if (view != null) {
                touchedAnnotation.setIconImageBitmap(MapMarkerUtils.viewToBitmap(view));
            }
            this.pointAnnotationManager.update((touchedAnnotation));
        }
    }

    /**
     * 切换标记坐标
     *
     * @param id       标记标识
     * @param position 坐标
     */
    public void moveMarker(String id, Coordinate position) {
        if (pointAnnotationManager == null) {
            return;
        }
        // A null position, like an unknown id, leaves the marker where it is.
        PointAnnotation touchedAnnotation = null;
        for (PointAnnotation annotation : pointAnnotationManager.getAnnotations()) {
            if (annotation.getId().equals(annotationIds.get(id))) {
                touchedAnnotation = annotation;
                break;
            }
        }
        if (touchedAnnotation != null && position != null) {
            touchedAnnotation.setPoint(Point.fromLngLat(position.getLongitude(), position.getLatitude()));
            this.pointAnnotationManager.update(touchedAnnotation);
        }
    }

    /**
     * 切换标记坐标
     *
     * @param id       标记标识
     * @param position 坐标
     */
    public void moveMarkerWithLabel(String id, Coordinate position, String addr) {
        if (pointAnnotationManager == null) {
            return;
        }
        // Same lookup and move as moveMarker.
        PointAnnotation touchedAnnotation = null;
        for (PointAnnotation annotation : pointAnnotationManager.getAnnotations()) {
            if (annotation.getId().equals(annotationIds.get(id))) {
                touchedAnnotation = annotation;
                break;
            }
        }
        if (touchedAnnotation != null && position != null) {
            touchedAnnotation.setPoint(Point.fromLngLat(position.getLongitude(), position.getLatitude()));
            this.pointAnnotationManager.update((touchedAnnotation));
        }
    }

    /**
     * 控制角标的旋转
     *
     * @param id    角标标识
     * @param angle 旋转角度
     */
    public void rotateMarker(String id, float angle) {
        if (pointAnnotationManager == null) {
            return;
        }
        PointAnnotation touchedAnnotation = null;
        for (PointAnnotation annotation : pointAnnotationManager.getAnnotations()) {
            if (annotation.getId().equals(annotationIds.get(id))) {
                touchedAnnotation = annotation;
                break;
            }
        }
        // Annotations without an icon rotation are left alone. Markers from addMarker always have
        // one, since a null rotation becomes 0.
        if (touchedAnnotation != null && touchedAnnotation.getIconRotate() != null) {

            // Adds the camera bearing and negates the sum for both icon and text; for example,
            // angle 30 with bearing 90 gives -120.
            double degress = angle + mapboxMap.getCameraState().getBearing();
            touchedAnnotation.setIconRotate(-1 * degress);
            touchedAnnotation.setTextRotate(-1 * degress);

            this.pointAnnotationManager.update((touchedAnnotation));
        }
    }

    /**
     * 更新角标偏移量、详情
     *
     * @param id      角标标识
     * @param offset  偏移量
     * @param content 详情
     * @param mapzoom 缩放级别
     */
    public void updateMarker(String id, PointF offset, String content, float mapzoom) {
        if (pointAnnotationManager == null) {
            return;
        }
        PointAnnotation touchedAnnotation = null;
        for (PointAnnotation annotation : pointAnnotationManager.getAnnotations()) {
            if (annotation.getId().equals(annotationIds.get(id))) {
                touchedAnnotation = annotation;
                break;
            }
        }
        if (touchedAnnotation != null) {
            if (offset != null) {
                // The offset is stored as an [x, y] list of doubles.
                touchedAnnotation.setTextOffset(ObjectListHelper.asList((double) offset.x, (double) offset.y));
            }

            if (!TextUtils.isEmpty(content)) {
                touchedAnnotation.setTextField(content);
            }

            // The text size is overwritten with mapzoom on every call, even when offset and
            // content are left unchanged.
            touchedAnnotation.setTextSize((double) mapzoom);
            pointAnnotationManager.update((touchedAnnotation));
        }
    }

    public void setRouteListener(MapReadyListener callback) {
        this.routeListener = callback;
    }

    public void setCameraBearing(float bearing) {
        // Only the bearing is set, so centre, zoom and pitch stay as they are.
        CameraOptions cameraOptions = new CameraOptions.Builder().bearing(Double.valueOf((double) bearing)).build();
        mapboxMap.setCamera(cameraOptions);
    }

    @Override
    public void run(@NonNull MapLoaded mapLoaded) throws com.mapbox.maps.plugin.InvalidPluginConfigurationException {
        AppLogger.debugTag(TAG, "mapLoaded  " + toString());

        // The null check makes the managers get created only once, even if the loaded event fires
        // again. The polyline manager names the mark layer as the layer to sit below, so route
        // lines render under the markers.
        if (pointAnnotationManager == null) {
            polylineAnnotationManager = (PolylineAnnotationManager) this.annotationPlugin.createAnnotationManager(AnnotationType.PolylineAnnotation, new AnnotationConfig(MARK_LAYER_ID, TRACK_LAYER_ID, TRACK_SOURCE_ID));
            pointAnnotationManager = (PointAnnotationManager) this.annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig("", MARK_LAYER_ID, MARK_SOURCE_ID));
        }
        // style is assigned only after the managers exist, so a method that sees a non-null style
        // also sees the managers.
        this.style = mapboxMap.getStyle();
        if (routeListener != null) {
            routeListener.onMapReady();
        }
    }
}
