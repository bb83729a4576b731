package com.mapbox.maps.extension.style.layers.properties.generated;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): how line ends are drawn. */
public enum LineCap {
    BUTT, ROUND, SQUARE
}
