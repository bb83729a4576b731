package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;

import java.util.List;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): how a point annotation is made. */
public class PointAnnotationOptions {
    Point point;
    Bitmap iconImage;
    IconAnchor iconAnchor;
    Double iconRotate;
    Double iconSize;
    List<Double> iconOffset;
    String textField;
    Double symbolSortKey;

    public PointAnnotationOptions withPoint(Point point) { this.point = point; return this; }
    public PointAnnotationOptions withIconImage(Bitmap bitmap) { this.iconImage = bitmap; return this; }
    public PointAnnotationOptions withIconAnchor(IconAnchor anchor) { this.iconAnchor = anchor; return this; }
    public PointAnnotationOptions withIconRotate(double rotate) { this.iconRotate = rotate; return this; }
    public PointAnnotationOptions withIconSize(double size) { this.iconSize = size; return this; }
    public PointAnnotationOptions withIconOffset(List<Double> offset) { this.iconOffset = offset; return this; }
    public PointAnnotationOptions withTextField(String text) { this.textField = text; return this; }
    public PointAnnotationOptions withSymbolSortKey(double key) { this.symbolSortKey = key; return this; }

    public Point getPoint() { return point; }
    public Bitmap getIconImageBitmap() { return iconImage; }
}
