package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.utils.ColorUtils;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): how a circle annotation is made (radius in pixels). */
public class CircleAnnotationOptions {
    /**
     * These five fields are all this stub accepts; the SDK's circle options also offer blur,
     * opacity, sort key, stroke opacity and attached data.
     */
    Point point;
    Double circleRadius;
    String circleColor;
    String circleStrokeColor;
    Double circleStrokeWidth;

    public CircleAnnotationOptions withPoint(Point point) { this.point = point; return this; }
    public CircleAnnotationOptions withCircleRadius(double radius) { this.circleRadius = radius; return this; }
    public CircleAnnotationOptions withCircleColor(String color) { this.circleColor = color; return this; }
    public CircleAnnotationOptions withCircleColor(int color) { this.circleColor = ColorUtils.INSTANCE.colorToRgbaString(color); return this; }
    public CircleAnnotationOptions withCircleStrokeColor(String color) { this.circleStrokeColor = color; return this; }
    public CircleAnnotationOptions withCircleStrokeColor(int color) { this.circleStrokeColor = ColorUtils.INSTANCE.colorToRgbaString(color); return this; }
    public CircleAnnotationOptions withCircleStrokeWidth(double width) { this.circleStrokeWidth = width; return this; }

    public Point getPoint() { return point; }
}
