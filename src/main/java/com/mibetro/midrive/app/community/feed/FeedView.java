/*
 * Callbacks a FeedPresenter uses to report a deleted feed, a sent report, an added comment or a
 * server error message to the screen.
 */
package com.mibetro.midrive.app.community.feed;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.ui.mvp.MvpView;

public interface FeedView extends MvpView {
    void onFeedDeleted(Feed feed);

    void onReported();

    void onCommentAdded(Feed feed, boolean typeFeed, int position);

    void showError(String message);
}
