package com.mapbox.maps.plugin.gestures;

import com.mapbox.geojson.Point;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a tap on the map at a point; true when handled. */
public interface OnMapClickListener {
    boolean onMapClick(Point point);
}
