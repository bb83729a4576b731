/*
 * Receives the grabbed frame, hides the fragment's progress indicator, then passes the bitmap on
 * with the action's choice between showing it in the activity and saving a logo picture.
 */
package com.mibetro.midrive.app.gallery.video;

import android.graphics.Bitmap;

import callback.Consumer;

class SnapshotConsumer implements Consumer<Bitmap> {
    final SnapshotAction action;

    SnapshotConsumer(SnapshotAction action) {
        this.action = action;
    }

    @Override
    public void accept(Bitmap bitmap) throws Exception {
        action.fragment.hideCircleProgress();
        try {
            LocalVideoFragment.handleSnapshot(action.fragment, bitmap, action.toActivity);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
}
