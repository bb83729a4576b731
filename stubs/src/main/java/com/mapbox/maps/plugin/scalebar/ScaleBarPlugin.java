package com.mapbox.maps.plugin.scalebar;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the scalebar widget, which can be shown or hidden. */
public class ScaleBarPlugin {
    private boolean enabled = true;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
