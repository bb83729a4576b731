package com.mapbox.maps.plugin.locationcomponent;

import com.mapbox.geojson.Point;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the location indicator moved to a point. */
public interface OnIndicatorPositionChangedListener {
    void onIndicatorPositionChanged(Point point);
}
