/*
 * Callbacks that NewsFeedPresenter uses to hand fresh pages, appended pages, cache fallbacks and
 * load-more failures back to the fragment.
 */
package com.mibetro.midrive.app.community.news;

import com.mibetro.midrive.app.community.feed.FeedView;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;

import java.util.List;

public interface NewsFeedView extends FeedView {

    void finishLoading();

    void showLatestFeeds(List<Feed> items);

    void appendFeeds(List<Feed> items);

    void showCachedFeeds(FeedBoard board, boolean b);
}
