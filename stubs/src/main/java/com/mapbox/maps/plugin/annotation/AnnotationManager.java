package com.mapbox.maps.plugin.annotation;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): keeps the annotations of one layer, in the order they were created. */
public abstract class AnnotationManager<A extends Annotation, O> {
    private static long nextId;
    private final AnnotationConfig config;
    private final List<A> annotations = new ArrayList<>();

    protected AnnotationManager(AnnotationConfig config) {
        this.config = config;
    }

    protected static synchronized String newId() {
        return String.valueOf(++nextId);
    }

    protected abstract A build(O options);

    public AnnotationConfig getConfig() {
        return config;
    }

    /**
     * The annotation is only kept in the list here, while the SDK's manager also writes it to its
     * source so that it is drawn.
     */
    public A create(O options) {
        A annotation = build(options);
        annotations.add(annotation);
        return annotation;
    }

    public List<A> create(List<O> options) {
        List<A> created = new ArrayList<>();
        for (O option : options) {
            created.add(create(option));
        }
        return created;
    }

    public void update(A annotation) {
        for (int i = 0; i < annotations.size(); i++) {
            if (annotations.get(i).getId().equals(annotation.getId())) {
                annotations.set(i, annotation);
                return;
            }
        }
    }

    public void delete(A annotation) {
        annotations.remove(annotation);
    }

    public void deleteAll() {
        annotations.clear();
    }

    public List<A> getAnnotations() {
        return new ArrayList<>(annotations);
    }
}
