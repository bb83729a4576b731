package com.mapbox.maps;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): padding in pixels, top, left, bottom, right. */
public class EdgeInsets {
    private final double top, left, bottom, right;

    public EdgeInsets(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public double getTop() { return top; }
    public double getLeft() { return left; }
    public double getBottom() { return bottom; }
    public double getRight() { return right; }
}
