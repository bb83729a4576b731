/*
 * Unlike the SDK, which fetches styles and tiles over the network and can fail to load them, this
 * stub makes the style from its URI alone on the next main-loop turn and always reports it loaded.
 */
package com.mapbox.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.bindgen.Value;
import com.mapbox.common.Cancelable;
import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.StyleContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central). Keeps the camera and the style of one map and tells subscribers when the style has
 * loaded, when the camera changed and when the map went idle. No tiles are drawn.
 */
public class MapboxMap {
    private static final double TILE_SIZE = 512.0;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MapLoadedCallback> loadedCallbacks = new ArrayList<>();
    private final List<MapIdleCallback> idleCallbacks = new ArrayList<>();
    private final List<CameraChangedCallback> cameraCallbacks = new ArrayList<>();
    private final MapView mapView;
    private String styleUri;
    private Style style;
    private Point center = Point.fromLngLat(0.0, 0.0);
    private double zoom = 1.0;
    private double bearing;
    private double pitch;
    private EdgeInsets padding = new EdgeInsets(0, 0, 0, 0);
    private CameraBoundsOptions bounds = new CameraBoundsOptions.Builder().build();

    MapboxMap(MapView mapView, String styleUri) {
        this.mapView = mapView;
        this.styleUri = styleUri;
        scheduleLoad();
    }

    private void scheduleLoad() {
        handler.post(() -> {
            style = new Style(styleUri);
            for (MapLoadedCallback callback : new ArrayList<>(loadedCallbacks)) {
                callback.run(new MapLoaded());
            }
            notifyIdle();
        });
    }

    private void notifyIdle() {
        for (MapIdleCallback callback : new ArrayList<>(idleCallbacks)) {
            callback.run(new MapIdle());
        }
    }

    public Cancelable subscribeMapLoaded(MapLoadedCallback callback) {
        loadedCallbacks.add(callback);
        return () -> loadedCallbacks.remove(callback);
    }

    public Cancelable subscribeMapIdle(MapIdleCallback callback) {
        idleCallbacks.add(callback);
        return () -> idleCallbacks.remove(callback);
    }

    public Cancelable subscribeCameraChanged(CameraChangedCallback callback) {
        cameraCallbacks.add(callback);
        return () -> cameraCallbacks.remove(callback);
    }

    public Style getStyle() {
        return style;
    }

    public void loadStyle(String styleUri) {
        this.styleUri = styleUri;
        style = null;
        scheduleLoad();
    }

    /**
     * Only the URI is used, so layers added to the extension never reach the style here, while the
     * SDK adds them once the style has loaded.
     */
    public void loadStyle(StyleContract.StyleExtension styleExtension) {
        loadStyle(styleExtension.getStyleUri());
    }

    public void setStyleLayerProperty(String layerId, String property, Value value) {
        if (style != null) {
            style.setStyleLayerProperty(layerId, property, value);
        }
    }

    public void setBounds(CameraBoundsOptions options) {
        bounds = options;
        zoom = clampZoom(zoom);
    }

    public CameraBoundsOptions getBounds() {
        return bounds;
    }

    private double clampZoom(double value) {
        if (bounds.getMinZoom() != null) {
            value = Math.max(bounds.getMinZoom(), value);
        }
        if (bounds.getMaxZoom() != null) {
            value = Math.min(bounds.getMaxZoom(), value);
        }
        return value;
    }

    public CameraState getCameraState() {
        return new CameraState(center, padding, zoom, bearing, pitch);
    }

    /**
     * Only zoom is held to the bounds in this stub, while the SDK also keeps the center inside the
     * bounds.
     */
    public void setCamera(CameraOptions options) {
        if (options == null) {
            return;
        }
        if (options.getCenter() != null) {
            center = options.getCenter();
        }
        if (options.getZoom() != null) {
            zoom = clampZoom(options.getZoom());
        }
        if (options.getBearing() != null) {
            bearing = options.getBearing();
        }
        if (options.getPitch() != null) {
            pitch = options.getPitch();
        }
        if (options.getPadding() != null) {
            padding = options.getPadding();
        }
        CameraChanged event = new CameraChanged(getCameraState());
        for (CameraChangedCallback callback : new ArrayList<>(cameraCallbacks)) {
            callback.run(event);
        }
        handler.post(this::notifyIdle);
    }

    public CameraOptions cameraForCoordinates(List<Point> points, EdgeInsets insets, Double bearing, Double pitch) {
        return cameraForCoordinates(points, new CameraOptions.Builder().bearing(bearing).pitch(pitch).build(), insets, null, null);
    }

    /**
     * The camera that shows all points inside the view less the insets (Web Mercator), at most
     * maxZoom.
     */
    public CameraOptions cameraForCoordinates(List<Point> points, CameraOptions camera, EdgeInsets insets, Double maxZoom, ScreenCoordinate offset) {
        // The offset argument is never read in this stub, while the SDK shifts the resulting
        // camera by it.
        if (points == null || points.isEmpty()) {
            return camera;
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Point p : points) {
            double x = (p.longitude() + 180.0) / 360.0;
            double sin = Math.sin(Math.toRadians(p.latitude()));
            double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        double width = Math.max(1, (mapView.getWidth() > 0 ? mapView.getWidth() : 1080) - (insets == null ? 0 : insets.getLeft() + insets.getRight()));
        double height = Math.max(1, (mapView.getHeight() > 0 ? mapView.getHeight() : 1920) - (insets == null ? 0 : insets.getTop() + insets.getBottom()));
        double spanX = Math.max(maxX - minX, 1e-9);
        double spanY = Math.max(maxY - minY, 1e-9);
        double z = Math.log(Math.min(width / (spanX * TILE_SIZE), height / (spanY * TILE_SIZE))) / Math.log(2);
        if (maxZoom != null) {
            z = Math.min(z, maxZoom);
        }
        double cx = (minX + maxX) / 2;
        double cy = (minY + maxY) / 2;
        double lng = cx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * cy))));
        CameraOptions.Builder builder = camera == null ? new CameraOptions.Builder() : camera.toBuilder();
        return builder.center(Point.fromLngLat(lng, lat)).zoom(clampZoom(z)).padding(insets).build();
    }
}
