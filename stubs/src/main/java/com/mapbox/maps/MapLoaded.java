package com.mapbox.maps;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the MapLoaded event. */
public class MapLoaded {
    private final long timestamp = System.currentTimeMillis();

    public long getTimestamp() {
        return timestamp;
    }
}
