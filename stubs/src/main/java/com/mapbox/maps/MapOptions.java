package com.mapbox.maps;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): rendering options of a map (pixel ratio). */
public class MapOptions {
    private final float pixelRatio;

    public MapOptions(float pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    public float getPixelRatio() {
        return pixelRatio;
    }
}
