/*
 * Public-field holder for one step's display data: string resource IDs for the title and texts, a
 * drawable resource ID and a click listener.
 */
package com.mibetro.dashcam.model;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public class SimPluginActiveStep {
    @StringRes
    public int title;
    @StringRes
    public int text1;
    @StringRes
    public int text2;
    @StringRes
    public int text2Flags;
    @DrawableRes
    public int icon;
    public View.OnClickListener clickListener;
}
