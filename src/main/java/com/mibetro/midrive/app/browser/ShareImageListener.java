/*
 * Receives the outcome of loading a share thumbnail. On success it hands the bitmap to
 * ShareBitmapTask for compression. On failure or cancellation it shares the same page with the app
 * icon as the thumbnail instead.
 */
package com.mibetro.midrive.app.browser;

import android.graphics.Bitmap;
import android.view.View;

import callback.ImageLoadingCallback;

class ShareImageListener implements ImageLoadingCallback {

    /**
     * Share parameters captured when the load starts; ShareBitmapTask reads them back once
     * compression finishes.
     */
    final WebViewActivity activity;
    final int platform;
    final String url, title, description;

    ShareImageListener(WebViewActivity activity, int platform, String url, String title, String description) {
        this.activity = activity;
        this.platform = platform;
        this.url = url;
        this.title = title;
        this.description = description;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, int failReason) {
        WebViewActivity.dispatchShareWebDefault(activity, platform, url, title, description);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        WebViewActivity.dispatchShareWebDefault(activity, platform, url, title, description);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        new ShareBitmapTask(this).execute(loadedImage);
    }

    /**
     * Nothing to do here, because the caller has already shown the progress dialog.
     */
    @Override
    public void onLoadingStarted(String s, View view) {
    }
}
