package com.mapbox.maps;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): where a layer goes: above or below a layer id, or at an index. */
public class LayerPosition {
    private final String above;
    private final String below;
    private final Integer at;

    public LayerPosition(String above, String below, Integer at) {
        this.above = above;
        this.below = below;
        this.at = at;
    }

    public String getAbove() { return above; }
    public String getBelow() { return below; }
    public Integer getAt() { return at; }
}
