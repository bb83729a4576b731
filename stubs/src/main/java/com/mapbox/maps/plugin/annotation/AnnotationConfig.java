package com.mapbox.maps.plugin.annotation;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the layer an annotation manager draws into, below which layer, from which source. */
public class AnnotationConfig {
    private final String belowLayerId;
    private final String layerId;
    private final String sourceId;

    public AnnotationConfig(String belowLayerId, String layerId, String sourceId) {
        this.belowLayerId = belowLayerId;
        this.layerId = layerId;
        this.sourceId = sourceId;
    }

    public String getBelowLayerId() { return belowLayerId; }
    public String getLayerId() { return layerId; }
    public String getSourceId() { return sourceId; }
}
