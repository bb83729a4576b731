package tv.danmaku.ijk.media.viewer.geo;

/**
 * A point on a plane (pixels, or longitude/latitude as x/y).
 */
public class Point implements Cloneable {
    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Moves this point by -other and returns it.
     */
    public Point subtract(Point other) {
        x -= other.x;
        y -= other.y;
        return this;
    }

    @Override
    public Point clone() {
        return new Point(x, y);
    }

    @Override
    public String toString() {
        return "Point(" + x + ", " + y + ")";
    }
}
