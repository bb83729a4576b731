package com.mapbox.maps.plugin.logo;

import android.view.Gravity;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): the logo: shown or hidden, its gravity and margins in pixels. */
public class LogoPlugin {
    private boolean enabled = true;
    private int position = Gravity.BOTTOM | Gravity.START;
    private float marginLeft, marginTop, marginRight, marginBottom;

    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public float getMarginLeft() { return marginLeft; }
    public void setMarginLeft(float marginLeft) { this.marginLeft = marginLeft; }
    public float getMarginTop() { return marginTop; }
    public void setMarginTop(float marginTop) { this.marginTop = marginTop; }
    public float getMarginRight() { return marginRight; }
    public void setMarginRight(float marginRight) { this.marginRight = marginRight; }
    public float getMarginBottom() { return marginBottom; }
    public void setMarginBottom(float marginBottom) { this.marginBottom = marginBottom; }
}
