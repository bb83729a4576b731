package com.mibetro.midrive.base.map.listener;

import android.view.MotionEvent;

import com.mibetro.midrive.base.map.model.DeviceInfo;
import com.mibetro.midrive.base.map.model.PoiEntity;

/**
 * Point picking on a map: the map calls onMapClicked when a point is tapped and onPoiSelected
 * once the point has been looked up. Listeners written against the other names
 * (onMapLoading/onMapMove, onPointSelect, onTouchEvent/onTouch) are reached through the defaults.
 */
public interface MapListener {
    default void onMapClicked() {
        onMapLoading();
    }

    default void onMapLoading() {
        onMapMove();
    }

    default void onMapMove() {
    }

    default void onPoiSelected(PoiEntity poi, DeviceInfo deviceInfo) {
        onPointSelect(poi, deviceInfo);
    }

    default void onPointSelect(PoiEntity poi, DeviceInfo deviceInfo) {
    }

    default void onTouchEvent(MotionEvent event) {
        onTouch(event);
    }

    default void onTouch(MotionEvent event) {
    }
}
