package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationManager;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the circle annotations of one layer. */
public class CircleAnnotationManager extends AnnotationManager<CircleAnnotation, CircleAnnotationOptions> {
    public CircleAnnotationManager(AnnotationConfig config) {
        super(config);
    }

    @Override
    protected CircleAnnotation build(CircleAnnotationOptions options) {
        return new CircleAnnotation(newId(), options);
    }
}
