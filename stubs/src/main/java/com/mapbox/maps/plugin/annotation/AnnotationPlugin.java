package com.mapbox.maps.plugin.annotation;

import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): makes annotation managers of a kind. */
public class AnnotationPlugin {
    private final List<AnnotationManager<?, ?>> managers = new ArrayList<>();

    public AnnotationManager<?, ?> createAnnotationManager(AnnotationType type, AnnotationConfig config) {
        AnnotationManager<?, ?> manager;
        switch (type) {
            case PointAnnotation:
                manager = new PointAnnotationManager(config);
                break;
            case PolylineAnnotation:
                manager = new PolylineAnnotationManager(config);
                break;
            case CircleAnnotation:
                manager = new CircleAnnotationManager(config);
                break;
            // PolygonAnnotation falls through to here and throws in this stub, while the SDK makes
            // a polygon annotation manager for it.
            default:
                throw new IllegalArgumentException("Unsupported annotation type " + type);
        }
        managers.add(manager);
        return manager;
    }

    public void removeAnnotationManager(AnnotationManager<?, ?> manager) {
        managers.remove(manager);
    }
}
