package com.mapbox.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.mapbox.maps.plugin.Plugin;
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.attribution.AttributionPlugin;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.gestures.GesturesPlugin;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin;
import com.mapbox.maps.plugin.logo.LogoPlugin;
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the map's view, its MapboxMap and its plug-ins. Draws nothing but its background. */
public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap;
    private final Map<String, Object> plugins = new HashMap<>();

    public interface OnSnapshotReady {
        void onSnapshotReady(Bitmap bitmap);
    }

    public MapView(Context context) {
        this(context, new MapInitOptions(context));
    }

    public MapView(Context context, MapInitOptions options) {
        super(context);
        mapboxMap = new MapboxMap(this, options.getStyleUri());
        if (options.getCameraOptions() != null) {
            mapboxMap.setCamera(options.getCameraOptions());
        }
        for (Plugin plugin : options.getPlugins()) {
            Object instance = createPlugin(plugin.getId());
            if (instance != null) {
                plugins.put(plugin.getId(), instance);
            }
        }
    }

    private Object createPlugin(String id) {
        switch (id) {
            case Plugin.MAPBOX_LOGO_PLUGIN_ID: return new LogoPlugin();
            case Plugin.MAPBOX_COMPASS_PLUGIN_ID: return new CompassPlugin();
            case Plugin.MAPBOX_GESTURES_PLUGIN_ID: return new GesturesPlugin(mapboxMap);
            case Plugin.MAPBOX_ATTRIBUTION_PLUGIN_ID: return new AttributionPlugin();
            case Plugin.MAPBOX_SCALEBAR_PLUGIN_ID: return new ScaleBarPlugin();
            case Plugin.MAPBOX_ANNOTATION_PLUGIN_ID: return new AnnotationPlugin();
            case Plugin.MAPBOX_LOCATION_COMPONENT_PLUGIN_ID: return new LocationComponentPlugin();
            case Plugin.MAPBOX_CAMERA_PLUGIN_ID: return new CameraAnimationsPlugin(mapboxMap);
            default: return null;
        }
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    @SuppressWarnings("unchecked")
    public <T> T getPlugin(String id) {
        return (T) plugins.get(id);
    }

    /** Delivers a bitmap of the view as laid out now (on the main thread). */
    public void snapshot(OnSnapshotReady listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            int w = Math.max(1, getWidth());
            int h = Math.max(1, getHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            draw(new android.graphics.Canvas(bitmap));
            listener.onSnapshotReady(bitmap);
        });
    }

    /**
     * These lifecycle calls do nothing in this stub, while the SDK's MapView starts and stops
     * rendering in them and frees the map's resources on destroy and on low memory.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
