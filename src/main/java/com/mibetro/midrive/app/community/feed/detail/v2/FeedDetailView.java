/*
 * Callbacks that FeedDetailPresenter calls after a feed is deleted or reported, a comment is
 * added, or the server returns an error.
 */
package com.mibetro.midrive.app.community.feed.detail.v2;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.ui.mvp.MvpView;

public interface FeedDetailView extends MvpView {

    void onFeedDeleted(Feed feed);

    void onReportSuccess();

    void onCommentAdded(Feed feed, boolean commitOrReply);

    void showErrorMessage(String errorMessage);
}
