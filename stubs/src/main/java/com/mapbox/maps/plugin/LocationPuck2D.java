package com.mapbox.maps.plugin;

import android.graphics.drawable.Drawable;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the flat location indicator. */
public class LocationPuck2D {
    private Drawable topImage;
    private Drawable bearingImage;
    private Drawable shadowImage;

    public LocationPuck2D() {
    }

    public LocationPuck2D(Drawable topImage, Drawable bearingImage, Drawable shadowImage) {
        this.topImage = topImage;
        this.bearingImage = bearingImage;
        this.shadowImage = shadowImage;
    }

    public Drawable getTopImage() { return topImage; }
    public Drawable getBearingImage() { return bearingImage; }
    public Drawable getShadowImage() { return shadowImage; }
}
