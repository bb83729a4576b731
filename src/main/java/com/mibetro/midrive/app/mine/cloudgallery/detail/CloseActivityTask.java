/*
 * Wraps a CloudGalleryBrowserActivity in a Runnable so that finishing it can be posted to a
 * handler.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

class CloseActivityTask implements Runnable {

    final CloudGalleryBrowserActivity activity;

    CloseActivityTask(CloudGalleryBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
