package com.mapbox.maps.plugin.locationcomponent;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.locationcomponent.generated.LocationComponentSettings;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the location indicator and its position listeners. */
public class LocationComponentPlugin {
    private LocationComponentSettings settings = new LocationComponentSettings.Builder().build();
    private final List<OnIndicatorPositionChangedListener> listeners = new ArrayList<>();

    public boolean getEnabled() {
        return settings.getEnabled();
    }

    public void setEnabled(boolean enabled) {
        settings = settings.toBuilder().setEnabled(enabled).build();
    }

    public LocationComponentSettings getSettings() {
        return settings;
    }

    public void updateSettings(Function1<LocationComponentSettings.Builder, Unit> block) {
        LocationComponentSettings.Builder builder = settings.toBuilder();
        block.invoke(builder);
        settings = builder.build();
    }

    public void addOnIndicatorPositionChangedListener(OnIndicatorPositionChangedListener listener) {
        listeners.add(listener);
    }

    public void removeOnIndicatorPositionChangedListener(OnIndicatorPositionChangedListener listener) {
        listeners.remove(listener);
    }

    /** Moves the indicator and tells the listeners (a location source calls this). */
    public void updateIndicatorPosition(Point point) {
        for (OnIndicatorPositionChangedListener listener : new ArrayList<>(listeners)) {
            listener.onIndicatorPositionChanged(point);
        }
    }
}
