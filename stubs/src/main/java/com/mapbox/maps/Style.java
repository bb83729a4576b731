package com.mapbox.maps;

import com.mapbox.bindgen.Value;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the loaded style: its URI and the layer properties set on it. */
public class Style {
    private final String styleURI;
    private final Map<String, Value> layerProperties = new HashMap<>();

    public Style(String styleURI) {
        this.styleURI = styleURI;
    }

    public String getStyleURI() {
        return styleURI;
    }

    public void setStyleLayerProperty(String layerId, String property, Value value) {
        layerProperties.put(layerId + "/" + property, value);
    }

    public Value getStyleLayerProperty(String layerId, String property) {
        return layerProperties.get(layerId + "/" + property);
    }
}
