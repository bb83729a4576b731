package com.mibetro.midrive.base.map.listener;

/**
 * Camera state of a route map: onCameraMoved when the user moves the camera away from the route
 * view, onCameraReset when the view returns to it. Listeners that named the button they show or
 * hide (show/hideZoomButton, show/hideLocationButton, onShow/onHide) are reached through the
 * defaults.
 */
public interface MapStateListener {
    default void onCameraMoved() {
        showZoomButton();
    }

    default void onCameraReset() {
        hideZoomButton();
    }

    default void showZoomButton() {
        showLocationButton();
    }

    default void hideZoomButton() {
        hideLocationButton();
    }

    default void showLocationButton() {
        onShow();
    }

    default void hideLocationButton() {
        onHide();
    }

    default void onShow() {
    }

    default void onHide() {
    }
}
