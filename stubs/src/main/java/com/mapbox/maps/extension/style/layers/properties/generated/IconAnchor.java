package com.mapbox.maps.extension.style.layers.properties.generated;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): which part of an icon sits on its point. */
public enum IconAnchor {
    CENTER, LEFT, RIGHT, TOP, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
}
