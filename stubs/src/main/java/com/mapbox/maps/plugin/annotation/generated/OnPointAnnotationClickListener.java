package com.mapbox.maps.plugin.annotation.generated;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a tap on a point annotation; true when handled. */
public interface OnPointAnnotationClickListener {
    boolean onAnnotationClick(PointAnnotation annotation);
}
