package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationManager;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the line annotations of one layer. */
public class PolylineAnnotationManager extends AnnotationManager<PolylineAnnotation, PolylineAnnotationOptions> {
    public PolylineAnnotationManager(AnnotationConfig config) {
        super(config);
    }

    @Override
    protected PolylineAnnotation build(PolylineAnnotationOptions options) {
        return new PolylineAnnotation(newId(), options);
    }
}
