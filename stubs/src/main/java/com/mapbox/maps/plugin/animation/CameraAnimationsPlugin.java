package com.mapbox.maps.plugin.animation;

import android.animation.Animator;

import com.mapbox.common.Cancelable;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapboxMap;

/** Stand-in for the Mapbox Maps SDK v10 (not served on Maven Central): camera animations; the camera goes straight to the target. */
public class CameraAnimationsPlugin {
    private final MapboxMap mapboxMap;

    public CameraAnimationsPlugin(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public Cancelable easeTo(CameraOptions cameraOptions, MapAnimationOptions animationOptions, Animator.AnimatorListener listener) {
        mapboxMap.setCamera(cameraOptions);
        return () -> { };
    }

    public Cancelable flyTo(CameraOptions cameraOptions, MapAnimationOptions animationOptions, Animator.AnimatorListener listener) {
        return easeTo(cameraOptions, animationOptions, listener);
    }
}
