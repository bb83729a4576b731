/*
 * Callbacks through which the feed detail presenter hands loaded replies, action outcomes and
 * error messages to the screen.
 */
package com.mibetro.midrive.app.community.feed.detail;

import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.base.ui.mvp.MvpView;

import java.util.List;

public interface FeedDetailView extends MvpView {
    void showReplies(FeedReplyList data);

    /**
     * The presenter passes 1 for an empty reply list and 2 for a load error while online.
     */
    void onRepliesState(int state);

    void onMoreReplies(List<FeedReply> replies);

    void onFeedLiked(Feed feed, boolean liked);

    void showError(String message);

    void onFeedReported();

    void onFeedDeleted(Feed feed);

    void onReplySent(FeedReply reply, String replyId);
}
