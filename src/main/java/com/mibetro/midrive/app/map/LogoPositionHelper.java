/*
 * Places the map's logo through the Mapbox logo plugin. applyLogoSettings pins it to the gravity
 * from the settings with fixed margins. updateLogoPosition works out margins from the map size,
 * the alignment and a vertical offset, so the logo sits left, right or centred at a chosen height.
 * Both return early when the plugin, settings or alignment is null, and both convert dp values
 * with dpToPx.
 */
package com.mibetro.midrive.app.map;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;

import com.mibetro.midrive.base.map.MapAlignment;
import com.mibetro.midrive.base.map.MapGestureEvent;

final class LogoPositionHelper {

    private LogoPositionHelper() {
    }

    static void applyLogoSettings(
            com.mapbox.maps.plugin.logo.LogoPlugin logoPlugin,
            MapGestureEvent settings,
            int marginLeft,
            int marginTop,
            int marginRight,
            int marginBottom) {
        if (logoPlugin == null || settings == null) {
            return;
        }

        logoPlugin.setEnabled(true);
        logoPlugin.setPosition(settings.getGravity());
        // Margins arrive in dp and are converted with the system display density before they reach
        // the plugin.
        logoPlugin.setMarginLeft(dpToPx(marginLeft));
        logoPlugin.setMarginTop(dpToPx(marginTop));
        logoPlugin.setMarginRight(dpToPx(marginRight));
        logoPlugin.setMarginBottom(dpToPx(marginBottom));
    }

    static void updateLogoPosition(
            com.mapbox.maps.plugin.logo.LogoPlugin logoPlugin,
            MapAlignment alignment,
            float logoMargins,
            float logoVertical,
            float mapWidth,
            float mapHeight,
            float verticalMargin,
            boolean hasNavInfo) {
        if (logoPlugin == null || alignment == null) {
            return;
        }

        // Only verticalMargin and the fixed 85x21 dp logo size are converted here; logoMargins,
        // logoVertical, mapWidth and mapHeight are used as given, already in pixels.
        float screenMargin = dpToPx(verticalMargin);
        float logoWidth = dpToPx(85f);
        float logoHeight = dpToPx(21f);

        // Without nav info the logo is raised by a further half of its height. At density 2,
        // mapHeight 1000, logoVertical 200 and verticalMargin 10 give 1000-200-21-20 = 759.
        float topY = hasNavInfo
                ? (mapHeight - logoVertical - screenMargin)
                : (mapHeight - logoVertical - logoHeight / 2f - screenMargin);

        // Capped at mapHeight minus the logo height (958 in the example, so 759 stands), then
        // floored at zero and applied as the bottom margin, with the top margin zeroed.
        float boundedTopMargin =
                Math.min(topY, Math.max(0f, mapHeight - logoHeight));

        logoPlugin.setEnabled(true);
        logoPlugin.setMarginTop(0f);
        logoPlugin.setMarginBottom(Math.max(0f, boundedTopMargin));

        switch (alignment) {

            // Any alignment other than right or left centres the logo: mapWidth 1080 with a 170 px
            // logo gives a left margin of (1080-170)/2 = 455.
            default -> {
                logoPlugin.setPosition(
                        Gravity.START | Gravity.BOTTOM
                );

                float centered =
                        (mapWidth - logoWidth) / 2f;

                logoPlugin.setMarginLeft(
                        Math.max(0f, centered)
                );

                logoPlugin.setMarginRight(0f);
            }

            case right -> {
                logoPlugin.setPosition(
                        Gravity.END | Gravity.BOTTOM
                );

                logoPlugin.setMarginLeft(0f);

                // The right margin is the map width minus logoMargins, for example 1080-900 = 180,
                // floored at zero.
                logoPlugin.setMarginRight(
                        Math.max(
                                0f,
                                mapWidth - logoMargins
                        )
                );
            }

            case left -> {
                logoPlugin.setPosition(
                        Gravity.START | Gravity.BOTTOM
                );

                logoPlugin.setMarginLeft(
                        Math.max(0f, logoMargins)
                );

                logoPlugin.setMarginRight(0f);
            }
        }
    }

    /**
     * Uses the system Resources, so the result follows the system display metrics rather than any
     * context's configuration.
     */
    static float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                Resources.getSystem().getDisplayMetrics()
        );
    }
}
