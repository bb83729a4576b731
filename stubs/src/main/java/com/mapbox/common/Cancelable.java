package com.mapbox.common;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a subscription or request that can be cancelled. */
public interface Cancelable {
    void cancel();
}
