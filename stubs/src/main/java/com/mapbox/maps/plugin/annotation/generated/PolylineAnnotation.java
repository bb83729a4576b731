package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;
import com.mapbox.maps.plugin.annotation.Annotation;

import java.util.List;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a line through points. */
public class PolylineAnnotation extends Annotation {
    private List<Point> points;
    private LineJoin lineJoin;
    private Double lineWidth;
    private String lineColor;

    PolylineAnnotation(String id, PolylineAnnotationOptions options) {
        super(id);
        points = options.points;
        lineJoin = options.lineJoin;
        lineWidth = options.lineWidth;
        lineColor = options.lineColor;
    }

    public List<Point> getPoints() { return points; }
    public void setPoints(List<Point> points) { this.points = points; }
    public LineJoin getLineJoin() { return lineJoin; }
    public Double getLineWidth() { return lineWidth; }
    public void setLineWidth(Double width) { this.lineWidth = width; }
    public String getLineColorString() { return lineColor; }
    public void setLineColorString(String color) { this.lineColor = color; }
}
