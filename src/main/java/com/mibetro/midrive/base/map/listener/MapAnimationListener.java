package com.mibetro.midrive.base.map.listener;

/**
 * Route playback on a map: onStart, then onProgress(distance in km, speed) per step, then onFinish.
 */
public interface MapAnimationListener {
    default void onStart() {
    }

    default void onProgress(double distance, float speed) {
    }

    default void onFinish() {
        onEnd();
    }

    default void onEnd() {
    }
}
