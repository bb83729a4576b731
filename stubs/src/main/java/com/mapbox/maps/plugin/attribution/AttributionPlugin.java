package com.mapbox.maps.plugin.attribution;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the attribution button. */
public class AttributionPlugin {
    private boolean enabled = true;
    private boolean clickable = true;

    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean getClickable() { return clickable; }
    public void setClickable(boolean clickable) { this.clickable = clickable; }
}
