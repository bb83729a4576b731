package com.mapbox.maps;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): receives camera-changed events. */
public interface CameraChangedCallback {
    void run(CameraChanged event);
}
