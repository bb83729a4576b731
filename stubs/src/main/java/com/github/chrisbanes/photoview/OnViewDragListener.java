package com.github.chrisbanes.photoview;

/** Stand-in for chrisbanes PhotoView (not served on Maven Central), with the gesture entry points this project calls: the photo was dragged by dx, dy pixels. */
public interface OnViewDragListener {
    void onDrag(float dx, float dy);
}
