package com.mapbox.maps.extension.style.layers;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a style layer, by id. */
public abstract class Layer {
    private final String layerId;

    protected Layer(String layerId) {
        this.layerId = layerId;
    }

    public String getLayerId() {
        return layerId;
    }
}
