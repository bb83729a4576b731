/*
 * Runnable that FeedDetailActivity posts after a failed feed request; when it runs, it closes that
 * activity.
 */
package com.mibetro.midrive.app.community.feed.detail;

class ErrorFinisher implements Runnable {
    final FeedDetailActivity activity;

    ErrorFinisher(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
