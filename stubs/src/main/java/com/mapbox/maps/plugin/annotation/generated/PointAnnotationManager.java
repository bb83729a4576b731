package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationManager;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the point annotations of one layer and their click listeners. */
public class PointAnnotationManager extends AnnotationManager<PointAnnotation, PointAnnotationOptions> {
    private final List<OnPointAnnotationClickListener> clickListeners = new ArrayList<>();

    public PointAnnotationManager(AnnotationConfig config) {
        super(config);
    }

    @Override
    protected PointAnnotation build(PointAnnotationOptions options) {
        return new PointAnnotation(newId(), options);
    }

    public void addClickListener(OnPointAnnotationClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeClickListener(OnPointAnnotationClickListener listener) {
        clickListeners.remove(listener);
    }

    /** Hands a tap on the annotation to the listeners until one handles it. */
    public boolean dispatchClick(PointAnnotation annotation) {
        for (OnPointAnnotationClickListener listener : new ArrayList<>(clickListeners)) {
            if (listener.onAnnotationClick(annotation)) {
                return true;
            }
        }
        return false;
    }
}
