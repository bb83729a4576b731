package com.mapbox.maps;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): receives MapLoaded events. */
public interface MapLoadedCallback {
    void run(MapLoaded event);
}
