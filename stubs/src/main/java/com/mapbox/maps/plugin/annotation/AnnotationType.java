package com.mapbox.maps.plugin.annotation;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): kinds of annotation managers. */
public enum AnnotationType {
    PointAnnotation, PolylineAnnotation, PolygonAnnotation, CircleAnnotation
}
