package com.mapbox.maps.extension.style;

import com.mapbox.maps.LayerPosition;
import com.mapbox.maps.extension.style.layers.Layer;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a style URI plus layers placed at positions. */
public class StyleExtensionImpl implements StyleContract.StyleExtension {
    private final String styleUri;
    private final List<kotlin.Pair<Layer, LayerPosition>> layers;

    StyleExtensionImpl(String styleUri, List<kotlin.Pair<Layer, LayerPosition>> layers) {
        this.styleUri = styleUri;
        this.layers = layers;
    }

    @Override
    public String getStyleUri() {
        return styleUri;
    }

    public List<kotlin.Pair<Layer, LayerPosition>> getLayers() {
        return layers;
    }

    /**
     * This builder keeps only a style URI and layers; the SDK's style builder also takes sources,
     * images, light and terrain, which this stub cannot hold.
     */
    public static class Builder {
        private final String styleUri;
        private final List<kotlin.Pair<Layer, LayerPosition>> layers = new ArrayList<>();

        public Builder(String styleUri) {
            this.styleUri = styleUri;
        }

        public Builder layerAtPosition(kotlin.Pair<Layer, LayerPosition> layer) {
            layers.add(layer);
            return this;
        }

        public StyleExtensionImpl build() {
            return new StyleExtensionImpl(styleUri, new ArrayList<>(layers));
        }
    }
}
