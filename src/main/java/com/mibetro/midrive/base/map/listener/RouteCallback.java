package com.mibetro.midrive.base.map.listener;

/**
 * Result of a driving route planned to a destination.
 */
public interface RouteCallback {
    void onStartPoint(double latitude, double longitude, String name);

    void onRouteResult(float distance, long duration);

    void onError();
}
