package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** Stand-in for chrisbanes PhotoView (not served on Maven Central), with the gesture entry points this project calls: a tap beside the photo. */
public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView view);
}
