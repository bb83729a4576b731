/*
 * Callbacks the presenter uses: showFeedStream for a first page, showFeeds for an appended page,
 * stopRefresh for a failed load-more, and loadLocalFeeds for the cache fallback.
 */
package com.mibetro.midrive.app.community.topic.child;

import com.mibetro.midrive.app.community.feed.FeedView;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;

import java.util.List;

public interface TopicChildView extends FeedView {
    void showFeeds(List<Feed> feeds);

    void stopRefresh();

    void loadLocalFeeds(FeedBoard feedBoard, boolean isNetWorkError);
    void showFeedStream(List<Feed> feeds, boolean isRefresh);
}
