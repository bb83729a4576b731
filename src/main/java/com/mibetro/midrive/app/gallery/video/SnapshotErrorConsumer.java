/*
 * Ends a failed frame grab by hiding the fragment's progress indicator; the error goes no further.
 */
package com.mibetro.midrive.app.gallery.video;

import callback.Consumer;

class SnapshotErrorConsumer implements Consumer<Throwable> {
    final SnapshotAction action;

    SnapshotErrorConsumer(SnapshotAction action) {
        this.action = action;
    }

    @Override
    public void accept(Throwable e) throws Exception {
        action.fragment.hideCircleProgress();
        e.fillInStackTrace();
    }
}
