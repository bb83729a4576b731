package com.mapbox.maps;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a point on the screen in pixels. */
public class ScreenCoordinate {
    private final double x, y;

    public ScreenCoordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() { return x; }
    public double getY() { return y; }
}
