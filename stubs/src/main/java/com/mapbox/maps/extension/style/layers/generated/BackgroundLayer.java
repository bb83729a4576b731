package com.mapbox.maps.extension.style.layers.generated;

import com.mapbox.maps.extension.style.layers.Layer;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the background layer and its opacity. */
public class BackgroundLayer extends Layer {
    private Double backgroundOpacity;

    public BackgroundLayer(String layerId) {
        super(layerId);
    }

    public BackgroundLayer backgroundOpacity(double opacity) {
        this.backgroundOpacity = opacity;
        return this;
    }

    public Double getBackgroundOpacity() {
        return backgroundOpacity;
    }
}
