package com.mibetro.midrive.base.map;

import android.view.Gravity;

/**
 * Corner of the map view that a map widget (logo) is placed in, with its layout gravity.
 */
public enum MapGestureEvent {
    topLeading(Gravity.TOP | Gravity.START),
    topTrailing(Gravity.TOP | Gravity.END),
    bottomLeading(Gravity.BOTTOM | Gravity.START),
    bottomTrailing(Gravity.BOTTOM | Gravity.END);

    private final int gravity;

    MapGestureEvent(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }
}
