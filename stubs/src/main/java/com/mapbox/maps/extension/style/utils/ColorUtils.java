package com.mapbox.maps.extension.style.utils;

import android.graphics.Color;

import java.util.Locale;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): colour helpers of the style extension. */
public final class ColorUtils {
    public static final ColorUtils INSTANCE = new ColorUtils();

    private ColorUtils() {
    }

    /** A colour int as the style's "rgba(r, g, b, a)" string, alpha 0..1. */
    public String colorToRgbaString(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)", Color.red(color), Color.green(color), Color.blue(color),
                String.valueOf(Color.alpha(color) / 255f));
    }
}
