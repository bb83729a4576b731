package com.mapbox.maps;

import com.mapbox.geojson.Point;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a camera change; null fields keep the current value. */
public class CameraOptions {
    /**
     * The SDK's CameraOptions also has an anchor; this one has no anchor, so a builder or a
     * toBuilder copy carries only these five fields.
     */
    private final Point center;
    private final Double zoom;
    private final Double bearing;
    private final Double pitch;
    private final EdgeInsets padding;

    CameraOptions(Point center, Double zoom, Double bearing, Double pitch, EdgeInsets padding) {
        this.center = center;
        this.zoom = zoom;
        this.bearing = bearing;
        this.pitch = pitch;
        this.padding = padding;
    }

    public Point getCenter() { return center; }
    public Double getZoom() { return zoom; }
    public Double getBearing() { return bearing; }
    public Double getPitch() { return pitch; }
    public EdgeInsets getPadding() { return padding; }

    public Builder toBuilder() {
        return new Builder().center(center).zoom(zoom).bearing(bearing).pitch(pitch).padding(padding);
    }

    public static class Builder {
        private Point center;
        private Double zoom;
        private Double bearing;
        private Double pitch;
        private EdgeInsets padding;

        public Builder center(Point center) { this.center = center; return this; }
        public Builder zoom(Double zoom) { this.zoom = zoom; return this; }
        public Builder bearing(Double bearing) { this.bearing = bearing; return this; }
        public Builder pitch(Double pitch) { this.pitch = pitch; return this; }
        public Builder padding(EdgeInsets padding) { this.padding = padding; return this; }

        public CameraOptions build() {
            return new CameraOptions(center, zoom, bearing, pitch, padding);
        }
    }
}
