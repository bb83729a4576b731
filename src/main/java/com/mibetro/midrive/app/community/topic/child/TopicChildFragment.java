/*
 * Shows the feed stream for one board and gets its data through TopicChildPresenter, which calls
 * back through TopicChildView. lazyInit asks for the first page of 20. A non-empty result replaces
 * the list and is cached as JSON under "1-" plus the board id. An empty result or a failed request
 * falls back to that cache through loadLocalFeeds. Pull-to-refresh is off, and load-more sends the
 * last feed's id (currentVideoUrl) as the cursor and appends the page through showFeeds. A page of
 * fewer than 20 marks the end of the list, and like events from the bus update matching items
 * wherever they appear.
 */
package com.mibetro.midrive.app.community.topic.child;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.BaseFeedStreamFragment;
import com.mibetro.midrive.app.community.feed.FeedAdapter;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.service.LoginManager2;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.Logger2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class TopicChildFragment extends BaseFeedStreamFragment<TopicChildView, TopicChildPresenter> implements TopicChildView {
    private static final String TAG = "a";
    private View contentView;
    private FeedBoard board;
    public static final String BOARD_ARG = "board";
    private MainRefreshFooter footer;
    /**
     * Set to false once any result arrives or state is restored; here it is only logged.
     */
    public boolean isFirstRefresh = true;


    @Override
    protected TopicChildPresenter createPresenter() {
        return new TopicChildPresenter();
    }

    @Override
    protected TopicChildView getMvpView() {
        return this;
    }

    @Override
    protected FeedAdapter createFeedAdapter() {
        return null;
    }

    public static TopicChildFragment newInstance(FeedBoard feedBoard) {
        Bundle args = new Bundle();
        TopicChildFragment fragment = new TopicChildFragment();
        args.putParcelable(BOARD_ARG, feedBoard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored from saved state does not count as a first refresh.
        if (savedInstanceState != null) {
            isFirstRefresh = false;
            Logger2.debugTag(TAG, "onCreate save " + savedInstanceState.toString());
        }
        board = getArguments() != null ? (FeedBoard) getArguments().getParcelable(BOARD_ARG) : null;
        accountManager = LoginManager2.getInstance();
        // Observation is tied to this fragment's lifecycle, and each liked Feed posted on the bus
        // goes to updateFeedItem.
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(Feed feed) {
                Logger2.debugTag("topic child feed "," feed like action "+(feed != null ? feed.getId() : " null")+"   "+feedPosition+" "+TopicChildFragment.this);
                updateFeedItem(feed);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void loadLocalFeeds(FeedBoard feedBoard, boolean isNetWorkError) {
        isFirstRefresh = false;
        // Uses the cache only when nothing is shown, so a failure after pages have loaded keeps
        // the current items.
        if (feedItems.size() > 0) return;
        // Same key that showFeedStream writes; board id 7 gives "1-7".
        String id = "1-" + board.id;
        Logger2.debugTag(TAG," get topic child local feeds  start ");
        DBFeeds dbFeeds = loadDbFeeds(id);
        if (dbFeeds != null) {
            Type listType = new TypeToken<List<Feed>>() {
            }.getType();
            List<Feed> feeds = new Gson().fromJson(dbFeeds.getContent(), listType);
            feedItems.clear();
            for (Feed feed : feeds) {
                feedItems.add(new BaseFeedStreamFragment.FeedItem(feed));
            }
            // Load-more resumes after the last cached feed.
            currentVideoUrl = feedItems.get(feedItems.size() - 1).feed.getId();
            // Fewer than the page size of 20 marks no more data; 12 cached feeds turns off further
            // loading.
            refreshLayout.setNoMoreData(feedItems.size() < 20);
            feedAdapter.notifyDataSetChanged();
        }
        Logger2.debugTag(TAG," get topic child local feeds end "+ (dbFeeds != null ? dbFeeds.getContent().length() : 0));

    }

    @Override
    public void showFeedStream(List<Feed> feeds, boolean isRefresh) {
        isFirstRefresh = false;
        Logger2.debugTag(TAG, " showFeedStream   ");
        refreshLayout.finishRefresh();
        if (feeds.isEmpty()) {
            return;
        }
        // The presenter passes its keepExistFeeds as isRefresh; the toast receives whether the
        // newest id is unchanged.
        if (feedItems.size() >= 1 && isRefresh) {
            showRefreshToast(feedItems.get(0).feed.getId().equals(feeds.get(0).getId()));
        }
        // A fresh first page replaces the list rather than extending it.
        feedItems.clear();
        for (Feed feed : feeds) {
            feedItems.add(new BaseFeedStreamFragment.FeedItem(feed));
        }
        currentVideoUrl = feeds.get(feeds.size() - 1).getId();
        feedAdapter.notifyDataSetChanged();
        Logger2.debugTag(TAG," save topic child  feeds  start");
        // Stores this page for loadLocalFeeds to restore when the network gives nothing.
        String feedId = "1-" + board.id;
        DBFeeds dbFeeds = new DBFeeds(feedId);
        dbFeeds.setContent(new Gson().toJson(feeds));
        saveFeeds(dbFeeds);
        Logger2.debugTag(TAG," save topic child  feeds end "+dbFeeds.getContent().length());
    }

    @Override
    public void onViewsReady() {
        // Only load-more is on; it is not triggered automatically, and the footer stays visible
        // once no more data is left.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        footer = new MainRefreshFooter(_mActivity);
        footer.setNoMoreText(getString(R.string.feed_no_more_data));
        refreshLayout.setRefreshFooter(footer);
        // Asks for page 1 of this board, using the last loaded feed id as the cursor.
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
                // load the page that follows the last loaded feed
                presenter.loadFeeds(1, board, currentVideoUrl, null, 20);
            }
        });
    }

    @Override
    public boolean canDeleteFeeds() {
        return false;
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        Logger2.debugTag(TAG," lazyInit  isFirstRefresh "+isFirstRefresh);
        // Resets the list state, then asks for the first page without keeping existing feeds.
        prepareRefresh();
        presenter.refreshFeeds(null, 1, board, 20, false);
    }


    /**
     * keepExistFeeds reaches showFeedStream as isRefresh and decides whether a refresh toast is
     * shown.
     */
    public void reloadFeeds(boolean keepExistFeeds) {
        prepareRefresh();
        presenter.refreshFeeds(null, 1, board, 20, keepExistFeeds);
    }

    public void prepareRefresh() {
        // Clears the earlier no-more-data state, stops any pending load-more and scrolls back to
        // the top when the list is not already there.
        refreshLayout.resetNoMoreData();
        refreshLayout.finishLoadMore();
        if (recyclerView.canScrollVertically(-1)) {
            recyclerView.scrollToPosition(0);
        }
    }


    @Override
    public void showFeeds(List<Feed> feeds) {
        // An empty page ends load-more with the no-more-data state, and the list stays unchanged.
        if (feeds.size() == 0) {
            footer.setMore(false);
            refreshLayout.finishLoadMore(100, true, true);
            return;
        } else {
            for (Feed f : feeds) {
                feedItems.add(new BaseFeedStreamFragment.FeedItem(f));
            }
            currentVideoUrl = feeds.get(feeds.size()-1).getId();
            // A full page of 20 means more may follow; 15 marks the end.
            footer.setMore(feeds.size() >= 20);
            refreshLayout.finishLoadMore(100, true, feeds.size() < 20);
        }
        // New items start at the old size; with 40 items after adding 20, the range is 20 to 39.
        feedAdapter.notifyItemRangeInserted(feedItems.size() - feeds.size(), feeds.size());
    }

    @Override
    public void stopRefresh() {
        // Ends a failed load-more without marking no more data, so the user can try again.
        refreshLayout.finishLoadMore(100, false, false);
    }
}
