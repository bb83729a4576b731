package com.github.chrisbanes.photoview;

/** Stand-in for chrisbanes PhotoView (not served on Maven Central), with the gesture entry points this project calls: the photo's scale changed by a factor around a focus point. */
public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
