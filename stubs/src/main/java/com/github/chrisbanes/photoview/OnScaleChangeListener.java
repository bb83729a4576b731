package com.github.chrisbanes.photoview;

/** Stand-in for chrisbanes PhotoView (not served on Maven Central), with the gesture entry points this project calls: OnScaleChangedListener under the name some callers use. */
public interface OnScaleChangeListener extends OnScaleChangedListener {
}
