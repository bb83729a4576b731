/*
 * Public-field holder pairing a drawable resource ID with a display name.
 */
package com.mibetro.dashcam.model;

import androidx.annotation.DrawableRes;

public class SimPluginInfo {
    @DrawableRes
    public int icon;
    public String name;
}
