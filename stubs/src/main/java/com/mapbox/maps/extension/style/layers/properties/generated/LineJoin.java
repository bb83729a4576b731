package com.mapbox.maps.extension.style.layers.properties.generated;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): how line segments are joined. */
public enum LineJoin {
    BEVEL, ROUND, MITER, NONE
}
