package com.mapbox.maps;

import android.content.Context;
import android.util.AttributeSet;

import com.mapbox.maps.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): how a MapView is built: options, plug-ins, first camera, style URI, name. */
public class MapInitOptions {
    public static final Companion Companion = new Companion();

    private final Context context;
    private final MapOptions mapOptions;
    private final List<Plugin> plugins;
    private final CameraOptions cameraOptions;
    private final boolean textureView;
    private final String styleUri;
    private final AttributeSet attrs;
    private final int antialiasingSampleCount;
    private final String mapName;

    public MapInitOptions(Context context, MapOptions mapOptions, List<Plugin> plugins, CameraOptions cameraOptions,
                          boolean textureView, String styleUri, AttributeSet attrs, int antialiasingSampleCount, String mapName) {
        this.context = context;
        this.mapOptions = mapOptions;
        this.plugins = plugins;
        this.cameraOptions = cameraOptions;
        this.textureView = textureView;
        this.styleUri = styleUri;
        this.attrs = attrs;
        this.antialiasingSampleCount = antialiasingSampleCount;
        this.mapName = mapName;
    }

    public MapInitOptions(Context context) {
        this(context, Companion.getDefaultMapOptions(context), Companion.getDefaultPluginList(), null, false, "mapbox://styles/mapbox/standard", null, 1, "");
    }

    public Context getContext() { return context; }
    public MapOptions getMapOptions() { return mapOptions; }
    public List<Plugin> getPlugins() { return plugins; }
    public CameraOptions getCameraOptions() { return cameraOptions; }
    public boolean getTextureView() { return textureView; }
    public String getStyleUri() { return styleUri; }
    public AttributeSet getAttrs() { return attrs; }
    public int getAntialiasingSampleCount() { return antialiasingSampleCount; }
    public String getMapName() { return mapName; }

    public static final class Companion {
        /**
         * Only the screen density reaches these options in this stub; the SDK's default map
         * options also set values such as constrain mode, context mode, orientation and glyph
         * rasterization.
         */
        public MapOptions getDefaultMapOptions(Context context) {
            return new MapOptions(context.getResources().getDisplayMetrics().density);
        }

        public List<Plugin> getDefaultPluginList() {
            List<Plugin> plugins = new ArrayList<>();
            plugins.add(new Plugin(Plugin.MAPBOX_LOGO_PLUGIN_ID));
            plugins.add(new Plugin(Plugin.MAPBOX_COMPASS_PLUGIN_ID));
            plugins.add(new Plugin(Plugin.MAPBOX_GESTURES_PLUGIN_ID));
            plugins.add(new Plugin(Plugin.MAPBOX_ATTRIBUTION_PLUGIN_ID));
            plugins.add(new Plugin(Plugin.MAPBOX_SCALEBAR_PLUGIN_ID));
            plugins.add(new Plugin(Plugin.MAPBOX_ANNOTATION_PLUGIN_ID));
            plugins.add(new Plugin(Plugin.MAPBOX_LOCATION_COMPONENT_PLUGIN_ID));
            plugins.add(new Plugin(Plugin.MAPBOX_CAMERA_PLUGIN_ID));
            return plugins;
        }
    }
}
