package com.mapbox.maps.plugin.annotation;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): base of the annotations a manager holds; each gets an id of its own. */
public abstract class Annotation {
    private final String id;

    protected Annotation(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
