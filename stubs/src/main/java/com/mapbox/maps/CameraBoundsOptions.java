package com.mapbox.maps;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): limits of the camera. */
public class CameraBoundsOptions {
    private final Double minZoom;
    private final Double maxZoom;

    CameraBoundsOptions(Double minZoom, Double maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public Double getMinZoom() { return minZoom; }
    public Double getMaxZoom() { return maxZoom; }

    public static class Builder {
        private Double minZoom;
        private Double maxZoom;

        public Builder minZoom(Double minZoom) { this.minZoom = minZoom; return this; }
        public Builder maxZoom(Double maxZoom) { this.maxZoom = maxZoom; return this; }

        public CameraBoundsOptions build() {
            return new CameraBoundsOptions(minZoom, maxZoom);
        }
    }
}
