package com.mapbox.maps.plugin.gestures;

import com.mapbox.geojson.Point;
import com.mapbox.maps.MapboxMap;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): which gestures the map takes, and the map-click listeners. */
public class GesturesPlugin {
    private final MapboxMap mapboxMap;
    private final List<OnMapClickListener> clickListeners = new ArrayList<>();
    private boolean rotateEnabled = true, pitchEnabled = true, pinchToZoomEnabled = true, scrollEnabled = true;

    public GesturesPlugin(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public void setRotateEnabled(boolean enabled) { rotateEnabled = enabled; }
    public boolean getRotateEnabled() { return rotateEnabled; }
    public void setPitchEnabled(boolean enabled) { pitchEnabled = enabled; }
    public boolean getPitchEnabled() { return pitchEnabled; }
    public void setPinchToZoomEnabled(boolean enabled) { pinchToZoomEnabled = enabled; }
    public boolean getPinchToZoomEnabled() { return pinchToZoomEnabled; }
    public void setScrollEnabled(boolean enabled) { scrollEnabled = enabled; }
    public boolean getScrollEnabled() { return scrollEnabled; }

    public void addOnMapClickListener(OnMapClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        clickListeners.remove(listener);
    }

    /** Hands a tap at the point to the listeners, last added first, until one handles it. */
    public boolean dispatchClick(Point point) {
        for (int i = clickListeners.size() - 1; i >= 0; i--) {
            if (clickListeners.get(i).onMapClick(point)) {
                return true;
            }
        }
        return false;
    }
}
