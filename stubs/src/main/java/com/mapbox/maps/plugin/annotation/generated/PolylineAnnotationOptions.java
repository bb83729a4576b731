package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;

import java.util.List;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): how a line annotation is made. */
public class PolylineAnnotationOptions {
    List<Point> points;
    LineJoin lineJoin;
    Double lineWidth;
    String lineColor;

    public PolylineAnnotationOptions withPoints(List<Point> points) { this.points = points; return this; }
    public PolylineAnnotationOptions withLineJoin(LineJoin join) { this.lineJoin = join; return this; }
    public PolylineAnnotationOptions withLineWidth(double width) { this.lineWidth = width; return this; }
    public PolylineAnnotationOptions withLineColor(String color) { this.lineColor = color; return this; }
    public PolylineAnnotationOptions withLineColor(int color) { this.lineColor = com.mapbox.maps.extension.style.utils.ColorUtils.INSTANCE.colorToRgbaString(color); return this; }

    public List<Point> getPoints() { return points; }
}
