/*
 * Wraps a Mapbox MapView to show a circular geofence with a center icon, one vehicle marker drawn
 * from an Android view, a pulsing highlight and the user's location puck. The constructor builds
 * the map, binds plugins and subscribes this object to load, camera and click events. Nothing is
 * drawn until the map-loaded callback creates the annotation managers and sets mapReady. Setters
 * called before that only store state and raise pending flags (fence, target position, recenter,
 * location geocode), which the load callback or a later location update replays. A map tap, or a
 * requested location geocode, goes through reverse geocoding and ends by moving the fence to that
 * point. The fence radius is kept in screen pixels, so it is recomputed from meters whenever the
 * zoom changes.
 */
package com.mibetro.midrive.app.map;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.map.utils.MapMarkerUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.BaseMapFragment;
import com.mibetro.midrive.base.map.MapAlignment;
import com.mibetro.midrive.base.map.MapGestureEvent;
import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.utils.AppLogger;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraBoundsOptions;
import com.mapbox.maps.CameraChanged;
import com.mapbox.maps.CameraChangedCallback;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapIdle;
import com.mapbox.maps.MapIdleCallback;
import com.mapbox.maps.MapInitOptions;
import com.mapbox.maps.MapLoaded;
import com.mapbox.maps.MapLoadedCallback;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.extension.style.utils.ColorUtils;
import com.mapbox.maps.plugin.LocationPuck2D;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationType;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotation;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.gestures.OnMapClickListener;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin;
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener;
import com.mapbox.maps.plugin.locationcomponent.generated.LocationComponentSettings;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import com.mibetro.midrive.base.map.listener.GeocodeCallback;
import com.mibetro.midrive.base.map.listener.MapListener;
import com.mibetro.midrive.base.map.listener.MapReadyListener;

public class DMapView implements MapReadyListener,
        MapLoadedCallback,
        MapIdleCallback,
        CameraChangedCallback,
        OnMapClickListener {
    private static final double MIN_ZOOM = 5.0;
    private static final double MAX_ZOOM = 25.0;
    private static final String FENCE_ICON_ID = "fence_icon";
    private static final String DEVICE_ICON_ID = "device_icon";
    private static final String CAR_ICON_ID = "car_icon";
    private static final String TAG = "DMapView";
    private static final String CIC_LAYER_ID = "cic_layer";
    private static final String ICON_LAYER_ID = "icon_layer";
    private static final String CIC_SOURCE_ID = "cic_source";
    private static final String ICON_SOURCE_ID = "icon_source";
    private final Context context;

    /**
     * Icon annotation drawn at the fence center when an icon resource is given; null until
     * drawFence creates it, and null again after reset.
     */
    private PointAnnotation centerMarker;
    /**
     * The single fence circle, reused by drawFence and resized by updateFenceRadius; its radius is
     * in pixels, not meters.
     */
    private CircleAnnotation fenceCircle;
    private CircleAnnotationManager circleAnnotationManager;
    /**
     * Holds the annotation id of the vehicle marker under the CAR_ICON_ID key, so updateCarMarker
     * and reset can find that marker among all point annotations.
     */
    private final Map<String, String> carAnnotationIds = new HashMap<>();
    private PointAnnotationManager pointAnnotationManager;

    /**
     * Set of three staggered pulse animators; ending it deletes the pulse circles through their
     * end listeners.
     */
    private android.animation.AnimatorSet pulseAnimator;

    /**
     * Zoom last seen by the camera callback while a fence circle exists; it starts at 16 and is
     * also the zoom used when centering on the vehicle marker.
     */
    private double currentZoom = 16.0;

    /**
     * Fence radius in kilometers; the drawing code multiplies it by 1000 before converting meters
     * to pixels.
     */
    private double fenceRadiusKm = 1.0;
    private int fenceStrokeColor;
    private int fenceFillColor;
    private double fenceLatitude;
    private double fenceLongitude;
    @SuppressWarnings("unused")
    private String fenceAddress;

    private double centerLatitude;
    private double centerLongitude;
    private boolean targetCentered;
    private int fenceIconRes;
    private int fenceStrokeWidth;

    /**
     * True once setFence has stored a fence; the map-loaded callback draws that fence and then
     * clears the flag.
     */
    private boolean fenceSet;

    /**
     * Boxed so that null means no target has been set; reset returns both to null.
     */
    private Double targetLatitude;
    private Double targetLongitude;
    private View targetView;


    /**
     * Marks a target position stored before the map was ready, so that the map-loaded callback
     * draws it.
     */
    private boolean pendingPosition;

    private ImageView zoomInButton;
    private ImageView zoomOutButton;

    private MapboxMap mapboxMap;

    // Plugins
    private OnMapClickListener gesturesListener;
    private LogoPlugin logoPlugin;
    private CompassPlugin compassPlugin;
    private GesturesPlugin gesturesPlugin;
    private AttributionPlugin attributionPlugin;
    private ScaleBarPlugin scaleBarPlugin;
    private AnnotationPlugin annotationPlugin;
    private LocationComponentPlugin locationComponentPlugin;
    private CameraAnimationsPlugin cameraPlugin;
    /**
     * Kept in a field so the same instance can be removed later in detachListeners.
     */
    private final OnIndicatorPositionChangedListener locationPuckListener = this::onLocationUpdate;

    private MapListener poiListener;
    private MapBoxGeocoder geocoder;
    /**
     * Set by moveToCurrentLocation; the next nonzero location update recenters the camera and
     * clears it.
     */
    private boolean recenterPending;

    /**
     * Becomes true only in the map-loaded callback, after the annotation managers exist; most
     * drawing paths return early while it is false.
     */
    private boolean mapReady;
    /**
     * Requests one reverse geocode of the next usable location update; cleared as soon as that
     * request is sent.
     */
    private boolean locationGeocodePendingFlag;
    private MapReadyListener readyListener;
    private BaseMapFragment.SelectionListener selectionListener;

    /**
     * A value of 0.0 on either axis is treated throughout as no location fix yet.
     */
    private double myLatitude = 0.0;
    private double myLongitude = 0.0;
    private final MapView mapView;

    public DMapView(Context context) {
        this.context = context;

        // 初始化地图视图
        MapInitOptions mapInitOptions = new MapInitOptions(
                context,
                MapInitOptions.Companion.getDefaultMapOptions(context),
                MapInitOptions.Companion.getDefaultPluginList(),
                null,
                false,
                "mapbox://styles/mapbox/light-v11", // styleUrl
                null,
                1,
                "dmap"
        );
        this.mapView = new MapView(context, mapInitOptions);
        this.mapboxMap = mapView.getMapboxMap();

        mapView.setBackgroundColor(Color.WHITE);

        // This object receives idle, camera-change and loaded events; the loaded event is where
        // the annotation managers get created.
        mapboxMap.subscribeMapIdle(this);
        mapboxMap.subscribeCameraChanged(this);
        mapboxMap.subscribeMapLoaded(this);
        // These camera bounds limit both gestures and programmatic moves to zoom 5–25, the same
        // range that zoomIn, zoomOut and updateZoomButtons enforce.
        mapboxMap.setBounds(new CameraBoundsOptions.Builder()
                .maxZoom(MAX_ZOOM)
                .minZoom(MIN_ZOOM)
                .build());
        // Must run before applyUiSettings, which reads each plugin field and skips any field that
        // is still null.
        bindPlugins();

        // 设置 UI 选项
        applyUiSettings();
    }

    public void setPoiListener(MapListener listener) {
        poiListener = listener;
    }

    /**
     * 绑定缩放按钮
     */
    public void bindZoomButtons(ImageView zoomIn, ImageView zoomOut) {
        // ClickGuard drops rapid repeated taps. The updateZoomButtons call at the end does nothing
        // until the map is ready; after that, camera changes keep the enabled states current.
        zoomInButton = zoomIn;
        zoomOutButton = zoomOut;
        zoomInButton.setOnClickListener(v -> {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            zoomIn();
        });
        zoomOutButton.setOnClickListener(v -> {
            if (ClickGuard.isRapidClick()) {
                return;
            }
            zoomOut();
        });
        updateZoomButtons();
    }

    /**
     * 脉冲提示点
     */
    public void pulseAt(double latitude, double longitude) {
        // Pulse circles are created through the circle manager, which exists only after the map
        // has loaded.
        if (!mapReady || circleAnnotationManager == null) {
            return;
        }
        // Only one pulse runs at a time: ending the running set lets each child's end listener
        // delete its circle before new circles are created.
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.end();
        }
        // Each PulseCircle creates its circle annotation immediately at radius 0, so three circles
        // exist as soon as this runs.
        ValueAnimator animator1 = new PulseCircle(latitude, longitude).createPulseAnimator();
        ValueAnimator animator2 = new PulseCircle(latitude, longitude).createPulseAnimator();
        ValueAnimator animator3 = new PulseCircle(latitude, longitude).createPulseAnimator();
        // With the 2100 ms duration, the second and third rings start 700 ms and 1400 ms after the
        // first, which spaces the rings evenly across one cycle.
        animator2.setStartDelay(animator1.getDuration() / 3);
        animator3.setStartDelay(2 * animator1.getDuration() / 3);
        // play adds each animator to the set with no ordering between them, so only the start
        // delays stagger them; each repeats without end until the set is ended here or in
        // stopPulse.
        pulseAnimator = new AnimatorSet();
        pulseAnimator.play(animator1);
        pulseAnimator.play(animator2);
        pulseAnimator.play(animator3);
        pulseAnimator.start();
    }

    /**
     * 移动到当前位置（我的位置）
     */
    public void moveToCurrentLocation() {
        // Raised before any check, so that without a fix onLocationUpdate recenters when the first
        // nonzero position arrives; location updates only begin after map load.
        recenterPending = true;
        if (mapboxMap == null || !mapReady) {
            AppLogger.debugTag(TAG, "moveToCurrentLocation error: map not ready");
            return;
        }
        try {
            // Without a fix the flag stays set and the camera does not move now.
            if (myLatitude != 0.0 && myLongitude != 0.0) {
                recenterPending = false;
                double targetZoom = 16.0;
                CameraOptions cameraOptions = new CameraOptions.Builder()
                        .center(Point.fromLngLat(myLongitude, myLatitude))
                        .zoom(targetZoom)
                        .build();
                if (cameraPlugin != null) {
                    // easeTo animates the move; setCamera jumps instead when the camera plugin is
                    // missing.
                    cameraPlugin.easeTo(
                            cameraOptions,
                            null,
                            null
                    );
                } else {
                    mapboxMap.setCamera(cameraOptions);
                }
            }
        } catch (Exception e) {
            AppLogger.errorTag(TAG, " moveToCurrentLocation error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void reset() {
        // Ends the pulse, deletes the fence circle, center icon and vehicle marker, then returns
        // fence and target state to defaults; delete failures are ignored so the rest of the
        // cleanup still runs.
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.end();
            pulseAnimator = null;
        }
        if (circleAnnotationManager != null && fenceCircle != null) {
            try {
                circleAnnotationManager.delete(fenceCircle);
            } catch (Exception ignored) {
            }
            fenceCircle = null;
        }
        if (pointAnnotationManager != null && centerMarker != null) {
            try {
                pointAnnotationManager.delete(centerMarker);
            } catch (Exception ignored) {
            }
            centerMarker = null;
        }
        if (pointAnnotationManager != null && carAnnotationIds != null) {
            // The vehicle marker is found by comparing the stored id with every current point
            // annotation; the id entry is removed even if the delete threw.
            String carAnnotationId = carAnnotationIds.get(CAR_ICON_ID);
            if (!TextUtils.isEmpty(carAnnotationId)) {
                try {
                    List<PointAnnotation> annotations = pointAnnotationManager.getAnnotations();
                    if (annotations != null) {
                        for (PointAnnotation annotation : annotations) {
                            if (carAnnotationId.equals(annotation.getId())) {
                                pointAnnotationManager.delete(annotation);
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                carAnnotationIds.remove(CAR_ICON_ID);
            }
        }
        // Zero fence coordinates also stop refresh from redrawing the fence; the colors and stroke
        // width set by setFence are left unchanged.
        fenceSet = false;
        pendingPosition = false;
        fenceLatitude = 0.0;
        fenceLongitude = 0.0;
        fenceRadiusKm = 1.0;
        fenceAddress = null;
        fenceIconRes = 0;
        targetLatitude = null;
        targetLongitude = null;
        targetView = null;
    }

    /**
     * 设置围栏信息（圆形方式）
     */
    public void setFence(
            double latitude,
            double longitude,
            double radiusKm,
            String address,
            int iconRes,
            int strokeWidth,
            int fillColor,
            int strokeColor) {
        // Values are stored first, so a call before map load is kept: the map-loaded callback sees
        // fenceSet and draws the fence then, while a ready map draws it at once.
        fenceSet = true;
        fenceLatitude = latitude;
        fenceLongitude = longitude;
        fenceRadiusKm = radiusKm;
        fenceAddress = address;
        fenceIconRes = iconRes;
        fenceStrokeWidth = strokeWidth;
        fenceFillColor = fillColor;
        fenceStrokeColor = strokeColor;
        if (mapReady) {
            drawFence();
        }
    }

    /**
     * 更新围栏半径
     */
    public void setFenceRadius(double distanceKm) {
        // The new radius is ignored, not stored, unless the fence circle already exists and the
        // map is ready; after resizing, the camera is refitted so the whole circle stays in view.
        AppLogger.debugTag(TAG, " fenceRadius start radius:" + distanceKm);
        if (fenceCircle == null || !mapReady) return;
        fenceRadiusKm = distanceKm;
        updateFenceRadius();
        fitFenceBounds();
    }

    public void stopPulse() {
        // Unlike pulseAt, this also drops the set so that a later call starts fresh; ending it
        // removes the pulse circles.
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.end();
            pulseAnimator = null;
        }
    }

    public void refresh() {
        // Redraws one thing by priority: a fence with a nonzero center, else a target with nonzero
        // coordinates, else a recenter on a known location. Zero coordinates count as unset at
        // every step.
        if (fenceLatitude != 0.0 && fenceLongitude != 0.0) {
            drawFence();
        } else if (targetLatitude != null && targetLongitude != null &&
                targetLatitude != 0.0 && targetLongitude != 0.0) {
            updateCarMarker();
        } else if (myLatitude != 0.0 && myLongitude != 0.0) {
            moveToCurrentLocation();
        }
    }

    public void detachListeners() {
        // Removes the location-puck listener added in the map-loaded callback, and the listener
        // held in gesturesListener when that field is set.
        if (locationComponentPlugin != null) {
            locationComponentPlugin.removeOnIndicatorPositionChangedListener(locationPuckListener);
        }
        if (gesturesPlugin != null && gesturesListener != null) {
            gesturesPlugin.removeOnMapClickListener(gesturesListener);
        }
    }

    public void setTargetPosition(double latitude, double longitude, View markerView, boolean centerToMarker) {
        // A latitude beyond ±90 is dropped and the stored target stays unchanged. When the map is
        // not ready, the marker view is kept and rendered later by the map-loaded callback, so it
        // must still be usable then.
        if (Math.abs(latitude) > 90) {
            return;
        }
        this.targetView = markerView;
        this.targetLatitude = latitude;
        this.targetLongitude = longitude;
        this.targetCentered = centerToMarker;
        if (mapReady) {
            updateCarMarker();
        } else {
            pendingPosition = true;
        }
    }

    public void setLogoMargins(MapGestureEvent gravity, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // Both logo methods pass the logo plugin bound in the constructor to LogoPositionHelper.
        LogoPositionHelper.applyLogoSettings(logoPlugin, gravity, marginLeft, marginTop, marginRight, marginBottom);
    }

    public void setLogoPosition(MapAlignment align, float logoMargins, float logoVertical, float mapWidth, float mapHeight, float verticalMargin, boolean hasNavInfo) {
        LogoPositionHelper.updateLogoPosition(logoPlugin, align, logoMargins, logoVertical, mapWidth, mapHeight, verticalMargin, hasNavInfo);
    }

    public void setReadyListener(MapReadyListener listener) {
        readyListener = listener;
    }

    public void setSelectionListener(BaseMapFragment.SelectionListener listener) {
        selectionListener = listener;
    }

    public void requestLocationGeocode() {
        // Only raises a flag. The geocode runs on the next nonzero location update after the map
        // is ready, and its result also moves the fence to that position.
        locationGeocodePendingFlag = true;
    }

    /**
     * Empty; readiness is handled in the map-loaded callback, which forwards onMapReady to
     * readyListener.
     */
    @Override
    public void onMapReady() {
    }

    @Override
    public void run(@NonNull MapLoaded mapLoaded) throws com.mapbox.maps.plugin.InvalidPluginConfigurationException {
        // Managers are created only once, even if the map reports loaded again. The circle
        // manager's config puts its layer below ICON_LAYER_ID, the point manager's layer, so fence
        // and pulse circles render beneath the icons.
        if (pointAnnotationManager == null) {
            pointAnnotationManager = (PointAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.PointAnnotation, new AnnotationConfig("", ICON_LAYER_ID, ICON_SOURCE_ID));
            circleAnnotationManager = (CircleAnnotationManager) annotationPlugin.createAnnotationManager(AnnotationType.CircleAnnotation, new AnnotationConfig(ICON_LAYER_ID, CIC_LAYER_ID, CIC_SOURCE_ID));
        }
        // Set only after the managers exist, because drawFence, pulseAt and updateCarMarker use
        // them once mapReady is true.
        mapReady = true;
        if (locationComponentPlugin != null) {
            // Location updates are taken only from here on, so a deferred recenter or geocode
            // never runs before the map is ready.
            locationComponentPlugin.addOnIndicatorPositionChangedListener(locationPuckListener);
        }
        if (readyListener != null) {
            readyListener.onMapReady();
        }
        // Replays a fence that setFence stored before the map loaded.
        if (fenceSet) {
            drawFence();
            // 围栏数据已应用，重置标志
            fenceSet = false;
        }
        if (pendingPosition && targetLatitude != null && targetLongitude != null) {
            pendingPosition = false;
            updateCarMarker();
        }
    }

    @Override
    public void run(@NonNull CameraChanged cameraChanged) {
        updateZoomButtons();
        // Update fence circle radius when zoom level changes (pixel sizes depend on zoom)
        if (mapReady && fenceCircle != null && mapboxMap != null) {
            // The fence radius is stored in pixels, so a real zoom change must recompute it, while
            // pans leave the zoom unchanged and skip the resize. currentZoom is refreshed only
            // here.
            double newZoom = mapboxMap.getCameraState().getZoom();
            if (Math.abs(newZoom - currentZoom) > 0.01) { // Only update if zoom changed significantly
                currentZoom = newZoom;
                updateFenceRadius();
            }
        }
    }

    @Override
    public void run(@NonNull MapIdle mapIdle) {
    }

    @Override
    public boolean onMapClick(@NonNull Point point) {
        // A tap does nothing unless a POI listener is set. The tapped coordinates travel with the
        // callback, and the result reaches applyGeocodeResult, which also moves the fence to the
        // tapped point.
        if (poiListener != null) {
            try {
                poiListener.onMapClicked();
                double latitude = point.latitude();
                double longitude = point.longitude();
                if (geocoder == null) {
                    // The geocoder is fetched lazily, and this field is shared with the
                    // location-geocode path.
                    geocoder = MapBoxGeocoder.getInstance(context);
                }
                geocoder.reverseGeocode(latitude, longitude,
                        new WeakGeocodeCallback(this, latitude, longitude));
            } catch (Exception e) {
                AppLogger.debug("Map click geocode fail: " + e.getMessage());
            }
        }
        // Returning true marks the click as handled for the gestures plugin.
        return true;
    }

    /**
     * 显示车辆 Marker
     */
    private void updateCarMarker() {
        // Find the marker with car icon ID
        PointAnnotation markerToUpdate = null;
        // Called only after the map is ready, so the point manager exists. When no id is stored,
        // the lookup returns null, which matches no marker and leads to creating one.
        for (PointAnnotation marker : pointAnnotationManager.getAnnotations()) {
            if (marker.getId().equals(carAnnotationIds.get(CAR_ICON_ID))) {
                markerToUpdate = marker;
                break;
            }
        }
        // Create bitmap from view
        Bitmap bitmap = MapMarkerUtils.viewToBitmap(targetView);
        // The view is rendered to a new bitmap on each call, so changes to the view show up on the
        // next update.
        if (markerToUpdate != null) {
            // Update existing Marker
            markerToUpdate.setPoint(Point.fromLngLat(targetLongitude, targetLatitude));
            markerToUpdate.setIconImageBitmap(bitmap);
            pointAnnotationManager.update(markerToUpdate);
        } else {
            PointAnnotationOptions options = new PointAnnotationOptions();
            // The BOTTOM anchor puts the bottom edge of the view image on the coordinate rather
            // than its center.
            options.withPoint(Point.fromLngLat(targetLongitude, targetLatitude))
                    .withIconImage(bitmap)
                    .withIconAnchor(com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor.BOTTOM);
            markerToUpdate = pointAnnotationManager.create(options);
            // The new id is remembered so the next call updates this marker instead of adding
            // another.
            String mapMarker = markerToUpdate.getId();
            if (!TextUtils.isEmpty(CAR_ICON_ID)) {
                carAnnotationIds.put(CAR_ICON_ID, mapMarker);
            }
        }
        // Centering jumps without animation and uses currentZoom rather than the live zoom;
        // centerLatitude and centerLongitude record the point.
        if (targetCentered) {
            centerLatitude = targetLatitude;
            centerLongitude = targetLongitude;
            CameraOptions camera = new CameraOptions.Builder()
                    .center(Point.fromLngLat(targetLongitude, targetLatitude))
                    .zoom(currentZoom)
                    .build();
            mapboxMap.setCamera(camera);
        }
    }

    /**
     * 更新围栏圆的半径 (MapBox)
     */
    private void updateFenceRadius() {
        // Reads the live zoom rather than currentZoom, so the result fits the camera whichever
        // caller triggers it.
        if (fenceCircle == null || circleAnnotationManager == null || mapboxMap == null) {
            return;
        }
        try {
            double zoom = mapboxMap.getCameraState().getZoom();
            double centerRadius = fenceRadiusKm * 1000; // 转换为米
            double newRadius = metersToPixels(centerRadius, fenceLatitude, zoom);
            fenceCircle.setCircleRadius(newRadius);
            circleAnnotationManager.update(fenceCircle);
        } catch (Exception e) {
            AppLogger.error("updateFenceCircleRadius error: " + e.getMessage());
        }
    }

    /**
     * 绘制围栏（圆形）- MapBox 版本
     */
    private void drawFence() {
        // Both managers are needed; a fence stored before load waits for the map-loaded callback
        // instead.
        if (!mapReady || pointAnnotationManager == null || circleAnnotationManager == null) {
            return;
        }
        Point center = Point.fromLngLat(fenceLongitude, fenceLatitude);
        double centerRadius = fenceRadiusKm * 1000; // 转换为米
        // The pixel radius is computed for the zoom before fitFenceBounds moves the camera; the
        // camera-changed callback then recomputes it for the new zoom.
        double newRadius = metersToPixels(centerRadius, fenceLatitude, mapboxMap.getCameraState().getZoom());
        AppLogger.error("===> 围栏半径：" + fenceRadiusKm + "公里 = " + centerRadius + "米 = " + newRadius + "像素 (zoom=" + mapboxMap.getCameraState().getZoom() + ")");
        if (fenceCircle == null) {
            CircleAnnotationOptions circleOptions = new CircleAnnotationOptions()
                    .withPoint(center)
                    .withCircleRadius(newRadius)
                    .withCircleColor(fenceFillColor)
                    .withCircleStrokeColor(fenceStrokeColor)
                    .withCircleStrokeWidth(2.0);
            fenceCircle = circleAnnotationManager.create(circleOptions);
        } else {
            // An existing circle is moved and recolored in place, so drawFence keeps at most one
            // fence circle.
            fenceCircle.setPoint(center);
            fenceCircle.setCircleRadius(newRadius);
            fenceCircle.setCircleColorInt(fenceFillColor);
            fenceCircle.setCircleStrokeColorInt(fenceStrokeColor);
            circleAnnotationManager.update(fenceCircle);
        }
        // The center icon is drawn only for a positive resource id. reset sets it to 0, so after a
        // reset a fence moved by a tap has no icon until setFence supplies one again.
        if (fenceIconRes > 0) {
            // The resource is decoded again on every draw, even when only the position changed.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), fenceIconRes);
            if (centerMarker == null) {
                PointAnnotationOptions options = new PointAnnotationOptions();
                options.withPoint(center);
                options.withIconImage(bitmap);
                options.withIconAnchor(com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor.CENTER);
                centerMarker = pointAnnotationManager.create(options);
            } else {
                // Update existing Marker
                centerMarker.setPoint(center);
                centerMarker.setIconImageBitmap(bitmap);
                pointAnnotationManager.update(centerMarker);
            }
        }
        fitFenceBounds();
    }

    private void fitFenceBounds() {
        if (mapboxMap == null || !mapReady) return;
        try {
            // The circle is sampled as 129 points on the ground, so the fitted camera covers the
            // real extent of the fence rather than its pixel radius.
            double radiusMeters = fenceRadiusKm * 1000.0;
            List<Point> boundary = circlePoints(fenceLatitude, fenceLongitude, radiusMeters, 128);
            
            double minLat = 90.0;
            double maxLat = -90.0;
            double minLng = 180.0;
            double maxLng = -180.0;

            for (Point p : boundary) {
                double lng = p.longitude();
                double lat = p.latitude();
                if (lat < minLat) minLat = lat;
                if (lat > maxLat) maxLat = lat;
                if (lng < minLng) minLng = lng;
                if (lng > maxLng) maxLng = lng;
            }
            
            // Padding is 15% of the shorter view side but never under 40 px: a 1080×1920 view
            // gives 162 px on each edge, and a view not yet laid out measures 0, giving 40.
            double padding = Math.max(40.0, mapView != null ? Math.min(mapView.getWidth(), mapView.getHeight()) * 0.15 : 80.0);
            
            EdgeInsets padInsets = new EdgeInsets(padding, padding, padding, padding);
            // cameraForCoordinates returns a center and zoom that fit all boundary points inside
            // the padded view with bearing 0, leaving pitch unset.
            CameraOptions cameraOptions = mapboxMap.cameraForCoordinates(
                    boundary, padInsets, 0.0, null
            );
            
            if (cameraPlugin != null) {
                cameraPlugin.easeTo(cameraOptions, null, null);
            } else {
                mapboxMap.setCamera(cameraOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<Point> circlePoints(double centerLat, double centerLng, double radiusMeters, int steps) {
        // Uses the great-circle destination formula on a sphere of radius 6,371,000 m, one point
        // per bearing step. With 128 steps it returns 129 points, and the first and last both lie
        // due north, which closes the ring.
        double R = 6371000.0;
        // d is the radius as an angle in radians; 1000 m gives about 0.000157.
        double d = radiusMeters / R;
        double lat1 = Math.toRadians(centerLat);
        double lng1 = Math.toRadians(centerLng);

        List<Point> points = new ArrayList<>(steps + 1);
        for (int i = 0; i <= steps; i++) {
            double brng = 2 * Math.PI * i / steps;
            double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) +
                    Math.cos(lat1) * Math.sin(d) * Math.cos(brng));
            double lng2 = Math.toDegrees(Math.atan2(Math.sin(brng) * Math.sin(d) * Math.cos(lat1),
                    Math.cos(d) - Math.sin(lat1) * Math.sin(lat2)) + lng1);
            // 经度规范到 [-180, 180)
            lng2 = (lng2 + 540.0) % 360.0 - 180.0;
            // Wrapping matters for fences that cross the antimeridian: 190 becomes (730 % 360) −
            // 180 = −170, and −190 becomes 170. Point takes longitude first.
            points.add(Point.fromLngLat(lng2, Math.toDegrees(lat2)));
        }
        return points;
    }

    private void updateZoomButtons() {
        if (!mapReady || mapboxMap == null || zoomInButton == null || zoomOutButton == null) {
            return;
        }
        double zoom = mapboxMap.getCameraState().getZoom();
        // At exactly 25 the zoom-in button is disabled, and at exactly 5 the zoom-out button is,
        // matching the camera bounds.
        zoomInButton.setEnabled(!(zoom >= MAX_ZOOM));
        zoomOutButton.setEnabled(!(zoom <= MIN_ZOOM));
    }

    private void applyUiSettings() {
        // Shows the logo; hides attribution, compass and scale bar; registers this object for map
        // taps; and turns on the location component with a 2D puck.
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
        if (gesturesPlugin != null) {
            gesturesPlugin.addOnMapClickListener(this);
        }
        if (locationComponentPlugin != null) {
            locationComponentPlugin.setEnabled(true);
            locationComponentPlugin.updateSettings(new Function1<LocationComponentSettings.Builder, Unit>() {
                        @Override
                        public Unit invoke(LocationComponentSettings.Builder settings) {
                            settings.setLocationPuck(
                                    new LocationPuck2D()
                            );
                            return null;
                        }
                    }
            );
        }
    }

    // Plugins
    private void bindPlugins() {
        // Plugins are looked up by string id and cast; a lookup that returns null leaves its field
        // null, and later code checks each field before use.
        logoPlugin = (LogoPlugin) mapView.getPlugin("MAPBOX_LOGO_PLUGIN_ID");
        compassPlugin = (CompassPlugin) mapView.getPlugin("MAPBOX_COMPASS_PLUGIN_ID");
        gesturesPlugin = (GesturesPlugin) mapView.getPlugin("MAPBOX_GESTURES_PLUGIN_ID");
        attributionPlugin = (AttributionPlugin) mapView.getPlugin("MAPBOX_ATTRIBUTION_PLUGIN_ID");
        scaleBarPlugin = (ScaleBarPlugin) mapView.getPlugin("MAPBOX_SCALEBAR_PLUGIN_ID");
        annotationPlugin = (AnnotationPlugin) mapView.getPlugin("MAPBOX_ANNOTATION_PLUGIN_ID");
        locationComponentPlugin = (LocationComponentPlugin) mapView.getPlugin("MAPBOX_LOCATION_COMPONENT_PLUGIN_ID");
        cameraPlugin = (CameraAnimationsPlugin) mapView.getPlugin("MAPBOX_CAMERA_PLUGIN_ID");
    }

    private void onLocationUpdate(Point location) {
        // Runs for each puck position change once the map-loaded callback has added the listener.
        // It stores the fix, then serves at most one deferred recenter and one deferred reverse
        // geocode, clearing each flag before doing the work.
        myLatitude = location.latitude();
        myLongitude = location.longitude();

        // The same zoom-16 move as moveToCurrentLocation, but it also records the center.
        if (recenterPending && myLatitude != 0.0 && myLongitude != 0.0) {
            recenterPending = false;
            centerLongitude = myLongitude;
            centerLatitude = myLatitude;
            double zoomLevel = 16.0;
            CameraOptions cameraOptions = new CameraOptions.Builder()
                    .center(Point.fromLngLat(centerLongitude, centerLatitude))
                    .zoom(zoomLevel)
                    .build();
            if (cameraPlugin != null) {
                cameraPlugin.easeTo(
                        cameraOptions,
                        null,
                        null
                );
            } else {
                mapboxMap.setCamera(cameraOptions);
            }
        }
        if (myLatitude != 0.0 && myLongitude != 0.0 && mapReady && locationGeocodePendingFlag) {
            locationGeocodePendingFlag = false;
            if (geocoder == null) {
                // Uses the application context, while onMapClick uses this object's context;
                // whichever path runs first creates the shared geocoder.
                geocoder = MapBoxGeocoder.getInstance(BaseApplication.getAppContext());
            }
            try {
                // The result goes through applyGeocodeResult, so besides notifying listeners it
                // moves the fence to the user's position.
                geocoder.reverseGeocode(myLatitude, myLongitude,
                        new WeakGeocodeCallback(this, myLatitude, myLongitude));
            } catch (Exception e) {
                AppLogger.error("DMapView onMyLocationChange fail", e);
            }
        }
    }

    private double metersToPixels(double meters, double latitude, double zoom) {
        // Web Mercator ground resolution: meters per pixel is cos(latitude) × 40,075,016.686 /
        // (512 × 2^zoom). At latitude 0 and zoom 16 this is about 1.194 m/px, so 1000 m is about
        // 837 px. At latitude 60 the resolution halves to 0.597 m/px, so 1000 m is about 1675 px.
        // Latitude is clamped to the Mercator limit of ±85.05112878.
        double clampedLatitude = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double resolution = Math.cos(Math.toRadians(clampedLatitude)) * 4.0075016686E07 / (Math.pow(2, zoom) * 512.0);
        return meters / resolution;
    }

    private void zoomOut() {
        if (!mapReady) {
            return;
        }
        // Steps one whole zoom level from the live zoom and clamps at MIN_ZOOM, so 5.6 goes to 5.0
        // rather than 4.6; the change is not animated.
        double nextZoom = mapboxMap.getCameraState().getZoom() - 1.0;

        if (nextZoom < MIN_ZOOM) nextZoom = MIN_ZOOM;

        CameraOptions cameraOptions = new CameraOptions.Builder().zoom(nextZoom).build();
        mapboxMap.setCamera(cameraOptions);
    }

    private void zoomIn() {
        if (!mapReady) {
            return;
        }
        // Mirror of zoomOut: 24.5 becomes 25.0 rather than 25.5.
        double nextZoom = mapboxMap.getCameraState().getZoom() + 1.0;

        if (nextZoom > MAX_ZOOM) nextZoom = MAX_ZOOM;

        CameraOptions cameraOptions = new CameraOptions.Builder().zoom(nextZoom).build();
        mapboxMap.setCamera(cameraOptions);
    }

    /**
     * Holds the map only weakly, so a pending reverse geocode does not keep it reachable; if it
     * has been collected, the result is dropped. The coordinates sent are stored so the result
     * applies to the requested point rather than the current one.
     */
    private static class WeakGeocodeCallback implements GeocodeCallback {
        private WeakReference<DMapView> viewRef;
        private double clickLatitude;
        private double clickLongitude;

        private WeakGeocodeCallback(DMapView mapView, double latitude, double longitude) {
            this.viewRef = new WeakReference<>(mapView);
            this.clickLatitude = latitude;
            this.clickLongitude = longitude;
        }

        @Override
        public void onResult(DeviceInfo locationInfo) {
            DMapView markerView = viewRef.get();
            if (markerView != null) {
                AppLogger.debug("DMapView onMapClick onRegeocodeSearched ");
                markerView.applyGeocodeResult(clickLatitude, clickLongitude, locationInfo);
            }
        }
    }

    private void applyGeocodeResult(double latitude, double longitude, DeviceInfo locationInfo) {
        // Both the tap path and the location path end here. Listeners get the requested
        // coordinates with the geocode result, then the fence moves to that point and is redrawn
        // with its current radius, which is not reset.
        if (poiListener != null) {
            PoiEntity poi = new PoiEntity();
            poi.setLatitude(latitude);
            poi.setLongitude(longitude);
            poiListener.onPoiSelected(poi, locationInfo);
        }
        if (selectionListener != null) {
            selectionListener.onLocationSelected(latitude, longitude, locationInfo);
        }
        fenceLatitude = latitude;
        fenceLongitude = longitude;
        // The stored address comes from getDeviceType of the geocode result.
        fenceAddress = locationInfo.getDeviceType();
        drawFence();
    }

    /**
     * An inner class because it creates and deletes circles through the outer
     * circleAnnotationManager, so it can only be used after the map has loaded.
     */
    class PulseCircle {
        double baseRadius = 0;
        float strokeWidth = 2.0f;
        double pulseRange = 30;
        int maxAlpha = 250;
        CircleAnnotation circle;

        /**
         * The circle is created at once, with transparent fill and an opaque red stroke, at radius
         * 0.
         */
        PulseCircle(double latitude, double longitude) {
            CircleAnnotationOptions options = new CircleAnnotationOptions();
            options.withPoint(Point.fromLngLat(longitude, latitude));
            options.withCircleRadius(baseRadius);
            options.withCircleColor(ColorUtils.INSTANCE.colorToRgbaString(Color.argb(0, 0, 0, 0)));
            options.withCircleStrokeWidth(strokeWidth);
            options.withCircleStrokeColor(ColorUtils.INSTANCE.colorToRgbaString(Color.argb(maxAlpha, 239, 39, 39)));
            circle = circleAnnotationManager.create(options);
        }

        ValueAnimator createPulseAnimator() {
            ValueAnimator animator = ValueAnimator.ofInt(0, 100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();

                    // Over one cycle the value runs from 0 to 100. Stroke alpha falls from 250 to
                    // 0 while the radius grows from 0 to 60 px; at 50, alpha is 125 and the radius
                    // is 30.
                    circle.setCircleStrokeColorString(ColorUtils.INSTANCE.colorToRgbaString(Color.argb(maxAlpha * (100 - value) / 100, 239, 39, 39)));
                    circle.setCircleRadius(baseRadius * 2 + pulseRange * 2 * value / 100);
                    circleAnnotationManager.update(circle);
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animator) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animator) {
                    // With infinite repeat, the end and cancel callbacks fire only when the
                    // animator is stopped; the null check keeps a second callback from deleting
                    // the circle twice.
                    if (circle != null) {
                        circleAnnotationManager.delete(circle);
                        circle = null;
                    }
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animator) {
                    if (circle != null) {
                        circleAnnotationManager.delete(circle);
                        circle = null;
                    }
                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animator) {
                }
            });
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(2100);
            return animator;
        }

        CircleAnnotation getCircle() {
            return circle;
        }
    }

    /**
     * Returns the MapView built in the constructor; DMapView is not itself a View.
     */
    public View getMapView() {
        return mapView;
    }
}
