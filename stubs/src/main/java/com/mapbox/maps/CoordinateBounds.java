package com.mapbox.maps;

import com.mapbox.geojson.Point;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a rectangle of coordinates, south-west and north-east corners. */
public class CoordinateBounds {
    private final Point southwest;
    private final Point northeast;

    public CoordinateBounds(Point southwest, Point northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public Point getSouthwest() {
        return southwest;
    }

    public Point getNortheast() {
        return northeast;
    }

    public boolean contains(Point point) {
        return point.latitude() >= southwest.latitude() && point.latitude() <= northeast.latitude()
                && point.longitude() >= southwest.longitude() && point.longitude() <= northeast.longitude();
    }
}
