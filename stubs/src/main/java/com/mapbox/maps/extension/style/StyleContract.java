package com.mapbox.maps.extension.style;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a style described in code. */
public interface StyleContract {
    interface StyleExtension {
        String getStyleUri();
    }
}
