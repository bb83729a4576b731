/*
 * Stand-in for MPAndroidChart 3.1.0 (com.github.PhilJay:MPAndroidChart, not served): base of every renderer.
 */
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Renderer {
    protected ViewPortHandler mViewPortHandler;

    public Renderer(ViewPortHandler viewPortHandler) {
        this.mViewPortHandler = viewPortHandler;
    }
}
