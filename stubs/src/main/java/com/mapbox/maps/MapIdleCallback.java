package com.mapbox.maps;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): receives MapIdle events. */
public interface MapIdleCallback {
    void run(MapIdle event);
}
