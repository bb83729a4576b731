package tv.danmaku.ijk.media.viewer.geo;

/**
 * Web Mercator projection (256 px tiles) of longitude/latitude to pixels at one zoom level,
 * relative to a centre that lands at (offsetX, offsetY).
 */
public class CRSutil {
    private static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.0511287798;

    private final double scale;
    private final Point centre;
    private final double offsetX;
    private final double offsetY;

    /**
     * @param centerLngLat {longitude, latitude} of the centre
     */
    public CRSutil(double[] centerLngLat, double offsetX, double offsetY, int zoom) {
        this.scale = TILE_SIZE * Math.pow(2, zoom);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.centre = project(toLngLat(centerLngLat[0], centerLngLat[1]));
    }

    public static Point toLngLat(double longitude, double latitude) {
        return new Point(longitude, latitude);
    }

    private Point project(Point lngLat) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lngLat.y));
        double sin = Math.sin(Math.toRadians(lat));
        double x = (lngLat.x + 180d) / 360d * scale;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
        return new Point(x, y);
    }

    public Point lngLatToPixelPoint(Point lngLat) {
        Point p = project(lngLat).subtract(centre);
        p.x += offsetX;
        p.y += offsetY;
        return p;
    }
}
