/*
 * Image loading contract: load methods report the bitmap and failures through an
 * ImageLoadingCallback, display methods put the image into an ImageView, and the refresh variants
 * take an extra flag.
 */
package com.mibetro.midrive.base.service;

import android.widget.ImageView;

import callback.ImageLoadingCallback;

public interface ImageLoadService {

    void loadImage(String imageUri, ImageLoadingCallback callback);
    void loadImageRefresh(String imageUri, ImageLoadingCallback callback, boolean refresh);

    void refreshImage(String imageUri, ImageView view, boolean isVideoImage);
    void displayLargeImage(String imageUri, ImageView view);
    void displayImageRefresh(String imageUri, ImageView imageView, boolean refresh);
    void displayImage(String imageUri, ImageView imageView);

}
