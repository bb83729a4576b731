package com.mapbox.maps.plugin.animation;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): duration of a camera animation in ms. */
public class MapAnimationOptions {
    private final Long duration;

    public MapAnimationOptions(Long duration) {
        this.duration = duration;
    }

    public Long getDuration() {
        return duration;
    }
}
