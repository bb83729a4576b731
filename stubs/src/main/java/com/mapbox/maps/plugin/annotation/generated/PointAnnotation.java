package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.plugin.annotation.Annotation;

import java.util.List;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): a marker (icon and text) at a point. */
public class PointAnnotation extends Annotation {
    private Point point;
    private Bitmap iconImageBitmap;
    private IconAnchor iconAnchor;
    private Double iconRotate;
    private Double iconSize;
    private List<Double> iconOffset;
    private String textField;
    private String textColor;
    private Double textSize;
    private Double textRotate;
    private List<Double> textOffset;

    /**
     * Text colour, size, rotation and offset start null here whatever the options hold, while the
     * SDK's PointAnnotation takes them from its options.
     */
    PointAnnotation(String id, PointAnnotationOptions options) {
        super(id);
        point = options.point;
        iconImageBitmap = options.iconImage;
        iconAnchor = options.iconAnchor;
        iconRotate = options.iconRotate;
        iconSize = options.iconSize;
        iconOffset = options.iconOffset;
        textField = options.textField;
    }

    public Point getPoint() { return point; }
    public void setPoint(Point point) { this.point = point; }
    public Bitmap getIconImageBitmap() { return iconImageBitmap; }
    public void setIconImageBitmap(Bitmap bitmap) { this.iconImageBitmap = bitmap; }
    public IconAnchor getIconAnchor() { return iconAnchor; }
    public void setIconAnchor(IconAnchor anchor) { this.iconAnchor = anchor; }
    public Double getIconRotate() { return iconRotate; }
    public void setIconRotate(Double rotate) { this.iconRotate = rotate; }
    public Double getIconSize() { return iconSize; }
    public void setIconSize(Double size) { this.iconSize = size; }
    public List<Double> getIconOffset() { return iconOffset; }
    public void setIconOffset(List<Double> offset) { this.iconOffset = offset; }
    public String getTextField() { return textField; }
    public void setTextField(String text) { this.textField = text; }
    public String getTextColorString() { return textColor; }
    public void setTextColorString(String color) { this.textColor = color; }
    public Double getTextSize() { return textSize; }
    public void setTextSize(Double size) { this.textSize = size; }
    public Double getTextRotate() { return textRotate; }
    public void setTextRotate(Double rotate) { this.textRotate = rotate; }
    public List<Double> getTextOffset() { return textOffset; }
    public void setTextOffset(List<Double> offset) { this.textOffset = offset; }
}
