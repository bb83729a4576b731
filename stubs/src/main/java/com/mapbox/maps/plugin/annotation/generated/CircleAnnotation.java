package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.utils.ColorUtils;
import com.mapbox.maps.plugin.annotation.Annotation;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a circle at a point. */
public class CircleAnnotation extends Annotation {
    /**
     * Only the point, radius, fill colour, stroke colour and stroke width are kept here, while the
     * SDK's circle annotation also carries blur, opacity, sort key and stroke opacity.
     */
    private Point point;
    private Double circleRadius;
    private String circleColor;
    private String circleStrokeColor;
    private Double circleStrokeWidth;

    CircleAnnotation(String id, CircleAnnotationOptions options) {
        super(id);
        point = options.point;
        circleRadius = options.circleRadius;
        circleColor = options.circleColor;
        circleStrokeColor = options.circleStrokeColor;
        circleStrokeWidth = options.circleStrokeWidth;
    }

    public Point getPoint() { return point; }
    public void setPoint(Point point) { this.point = point; }
    public Double getCircleRadius() { return circleRadius; }
    public void setCircleRadius(Double radius) { this.circleRadius = radius; }
    public String getCircleColorString() { return circleColor; }
    public void setCircleColorString(String color) { this.circleColor = color; }
    public void setCircleColorInt(int color) { this.circleColor = ColorUtils.INSTANCE.colorToRgbaString(color); }
    public String getCircleStrokeColorString() { return circleStrokeColor; }
    public void setCircleStrokeColorString(String color) { this.circleStrokeColor = color; }
    public void setCircleStrokeColorInt(int color) { this.circleStrokeColor = ColorUtils.INSTANCE.colorToRgbaString(color); }
    public Double getCircleStrokeWidth() { return circleStrokeWidth; }
    public void setCircleStrokeWidth(Double width) { this.circleStrokeWidth = width; }
}
