package com.mibetro.midrive.base.map.listener;

/**
 * Told once a map view has loaded its style. The one home of the map-ready callback that callers
 * named FragmentResultListener, OnMapReadyListener, MapReadyCallback (made-up prefixes).
 */
public interface MapReadyListener {
    void onMapReady();
}
