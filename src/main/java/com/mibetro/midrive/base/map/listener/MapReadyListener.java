package com.mibetro.midrive.base.map.listener;

/**
 * Told once a map view has loaded its style.
 */
public interface MapReadyListener {
    void onMapReady();
}
