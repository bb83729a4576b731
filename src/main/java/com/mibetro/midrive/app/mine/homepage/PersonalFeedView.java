/*
 * Callbacks that PersonalFeedPresenter uses to hand page results, empty and failed loads, and
 * unlike outcomes to the screen that shows a personal feed list.
 */
package com.mibetro.midrive.app.mine.homepage;

import androidx.annotation.StringRes;

import com.mibetro.midrive.app.community.feed.FeedView;
import com.mibetro.midrive.app.model.Feed;

import java.util.List;

public interface PersonalFeedView extends FeedView {

    void showFeedStream(List<Feed> feeds);

    void appendFeeds(List<Feed> feeds);

    void onUnlikeSuccess(Feed feed, boolean liked, int position);

    void onUnlikeError(Feed feed, int position, @StringRes Integer message);

    void onFeedsEmpty();

    void onFeedsLoadFailed();

    void onLoadMoreError();

}
