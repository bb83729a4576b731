/*
 * Runnable that FeedDetailActivity posts after an unsuccessful feed result; when it runs, it
 * closes that activity.
 */
package com.mibetro.midrive.app.community.feed.detail;

class ResultFinisher implements Runnable {
    final FeedDetailActivity activity;

    ResultFinisher(FeedDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
