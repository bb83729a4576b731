package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** Stand-in for chrisbanes PhotoView (not served on Maven Central), with the gesture entry points this project calls: a tap on the photo, x and y as fractions of the photo. */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
