package com.mapbox.maps.extension.style.sources.generated;

import com.mapbox.geojson.FeatureCollection;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a GeoJSON source of a style, by id, holding its features. */
public class GeoJsonSource {
    private final String sourceId;
    private FeatureCollection data;

    public GeoJsonSource(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public GeoJsonSource featureCollection(FeatureCollection data) {
        this.data = data;
        return this;
    }

    public FeatureCollection getData() {
        return data;
    }
}
