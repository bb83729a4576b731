/*
 * Callbacks the presenter uses to show a first page, append a page, apply banners, end load-more,
 * or fall back to cached feeds.
 */
package com.mibetro.midrive.app.community.nominate;

import com.mibetro.midrive.app.community.feed.FeedView;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.Feed;

import java.util.List;

public interface NominateView extends FeedView {
    void showFeedStream(List<Feed> feeds);
    void appendFeeds(List<Feed> feeds);
    void loadBanners();
    void onBannersLoaded(List<DBBanner> banners);
    void finishLoadMore();
    void loadCachedFeeds();
}
