/*
 * Shows the news stream in a pull-to-refresh list and works with NewsFeedPresenter through the
 * NewsFeedView callbacks. A refresh calls loadLatestFeeds, and a load-more calls loadMoreFeeds.
 * The presenter answers with showLatestFeeds, appendFeeds, showCachedFeeds or finishLoading. The
 * newest page is stored as JSON under a per-board key, and it is read back only when the fresh
 * fetch fails or comes back empty and the list has nothing in it. currentVideoUrl and pendingUrl
 * hold the id and stream id of the last item shown, and they act as the cursor for the next page.
 * Bus messages can start a refresh or update the counts of a single row in place.
 */
package com.mibetro.midrive.app.community.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import analytics.Analytics;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.BaseFeedStreamFragment;
import com.mibetro.midrive.app.community.feed.FeedAdapter;
import com.mibetro.midrive.app.model.DBFeeds;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.utils.AppLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class NewsFeedFragment extends BaseFeedStreamFragment<NewsFeedView, NewsFeedPresenter> implements NewsFeedView {

    private static final String LOG_TAG2 = "d";
    private static final String BOARD_KEY = "board";

    /**
     * Built in onCreate, so it exists before any request. Its id is sent with every request and is
     * part of the cache key.
     */
    private FeedBoard board;
    private MainRefreshFooter footer;
    /**
     * Set right after the first refresh in lazyInit, so the first result shows no refresh toast.
     * showLatestFeeds clears it.
     */
    private boolean needsRefresh;

    /**
     * The arguments bundle stays empty. The board is not passed in here; onCreate builds it.
     */
    public static NewsFeedFragment newInstance() {
        Bundle args = new Bundle();

        NewsFeedFragment fragment = new NewsFeedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing while a refresh or load-more is running, so two requests never overlap.
     * Otherwise it clears the no-more-data state and any pending load-more, so paging can start
     * again on the replaced list. It scrolls to the top so the header can show, then starts a
     * refresh animation that fires the refresh listener.
     */
    private void refreshFeeds() {
        if (refreshLayout.getState() != RefreshState.Refreshing && refreshLayout.getState() != RefreshState.Loading) {
            refreshLayout.resetNoMoreData();
            refreshLayout.finishLoadMore();
            if (recyclerView.canScrollVertically(-1)) {
                recyclerView.scrollToPosition(0);
            }
            // In SmartRefreshLayout the arguments are a 100 ms delay, a 500 ms animation and a
            // drag rate of 1.0. The final false means the call is not animation-only, so onRefresh
            // runs and calls loadLatestFeeds.
            refreshLayout.autoRefresh(100, 500, 1.0f, false);
        }
    }

    /**
     * Logs every message, but refreshes only for "community_reselected", and only while the
     * fragment is RESUMED, so a paused or hidden copy does not reload.
     */
    private void onUserLogin(String reselected) {
        AppLogger.debugTag(LOG_TAG2, " LiveDataBus  COMMUNITY_RESELECTED " + NewsFeedFragment.this.isVisible());
        if (reselected.equals("community_reselected")) {
            if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED)
                refreshFeeds();
        }
    }

    /**
     * Sets up the header, the footer and both listeners. The stream type is 2, which also prefixes
     * the cache key. The page size is 20, which the size < 20 checks below depend on. A refresh
     * sends no cursor, while load-more sends the last item's id and stream id.
     */
    @Override
    public void onViewsReady() {
        MainRefreshHeader header = new MainRefreshHeader(_mActivity);
        refreshLayout.setRefreshHeader(header);
        footer = new MainRefreshFooter(_mActivity);
        footer.setNoMoreText(getString(R.string.feed_no_more_data));
        refreshLayout.setRefreshFooter(footer);
        // Keeps the footer, with its "no more" text, attached under the last item once paging has
        // ended.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                presenter.loadLatestFeeds(null, 2, board, 20);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                presenter.loadMoreFeeds(2, board,
                        currentVideoUrl, pendingUrl, 20);
            }
        });
        recyclerView.setAdapter(feedAdapter);
    }

    /**
     * Reached when a load-more fails or returns no body. The footer stops offering more, and
     * finishLoadMore(false) ends the spinner as unsuccessful.
     */
    @Override
    public void finishLoading() {
        footer.setMore(false);
        refreshLayout.finishLoadMore(false);
    }

    @Override
    protected NewsFeedPresenter createPresenter() {
        return new NewsFeedPresenter();
    }

    @Override
    protected NewsFeedView getMvpView() {
        return this;
    }

    /**
     * Only called with a non-empty list, because the presenter checks the size first. If the first
     * id matches the item already at the top, the refresh ends at once and the toast gets true;
     * otherwise the toast gets false. The list is then replaced as a whole. Example: 20 items
     * leave the footer open for more, and 12 items end paging.
     */
    @Override
    public void showLatestFeeds(List<Feed> items) {
        if (feedItems.size() > 0 && items.get(0).getId().equals(feedItems.get(0).feed.getId())) {
            refreshLayout.finishRefresh(true);
            if (!needsRefresh) {
                showRefreshToast(true);
            }
        } else {
            if (!needsRefresh) {
                showRefreshToast(false);
            }
        }
        needsRefresh = false;
        feedItems.clear();
        for (Feed item : items) {
            feedItems.add(new BaseFeedStreamFragment.FeedItem(item));
        }
        // The last item becomes the cursor that onLoadMore sends for the next page.
        currentVideoUrl = items.get(items.size() - 1).getId();
        pendingUrl = items.get(items.size() - 1).getStreamId();
        // The third argument is noMoreData: true for a short page, such as 12 < 20, so no
        // load-more follows.
        refreshLayout.finishRefresh(100, true, (items.size() < 20));
        footer.setMore(items.size() >= 20);
        footer.onFinish(refreshLayout, true);
        feedAdapter.notifyDataSetChanged();
        AppLogger.debugTag(LOG_TAG2, " save newest feeds  start");
        // Cache key is "<stream type>-<board id>"
        DBFeeds feeds = new DBFeeds("2-" + board.id);
        // The whole fresh page is stored as JSON so that showCachedFeeds can rebuild the list when
        // a fetch fails.
        feeds.setContent(new Gson().toJson(items));
        saveFeeds(feeds);
        AppLogger.debugTag(LOG_TAG2, " save newest feeds end "
                + (TextUtils.isEmpty(feeds.getContent()) ? "0" : feeds.getContent().length()));
    }

    /**
     * An empty page ends paging without touching the list. Otherwise the new items are appended,
     * the cursor moves to the new last item, and only the inserted range is redrawn.
     */
    @Override
    public void appendFeeds(List<Feed> items) {
        if (items.size() == 0) {
            footer.setMore(false);
            refreshLayout.finishLoadMore(100, true, true);
            return;
        }
        for (Feed item : items) {
            feedItems.add(new BaseFeedStreamFragment.FeedItem(item));
        }
        currentVideoUrl = items.get(items.size() - 1).getId();
        pendingUrl = items.get(items.size() - 1).getStreamId();
        footer.setMore(items.size() >= 20);
        refreshLayout.finishLoadMore(100, true, items.size() < 20);
        // Example: 20 items were shown and 20 more were appended, giving 40. The range starts at
        // 40 - 20 = 20 and covers 20 rows.
        feedAdapter.notifyItemRangeInserted(feedItems.size() - items.size(), items.size());
    }

    @Override
    public boolean canDeleteFeeds() {
        return false;
    }

    @Override
    public void onPlayStarted() {
        Analytics.reportPlay("1");
    }

    @Override
    public void onBeforeShare() {
        Analytics.reportShare("1");
    }

    /**
     * The refresh begins after a 100 ms delay and its result arrives later, so needsRefresh is
     * already true when showLatestFeeds first runs.
     */
    @Override
    public void lazyInit() {
        super.lazyInit();
        AppLogger.debugTag(LOG_TAG2, board + "  onLazyInitView ");
        refreshFeeds();
        needsRefresh = true;
    }

    @Override
    protected FeedAdapter createFeedAdapter() {
        return new FeedAdapter(_mActivity, feedItems, screenWidth, screenHeight, this);
    }

    /**
     * The board must be built before any refresh reads board.id. The bus observers are registered
     * with this fragment as their lifecycle owner.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        board = new FeedBoard("", Integer.valueOf(1));
        LiveDataBus.getInstance().with("community_reselected", String.class)
                .observe(this, this::onUserLogin);
        observeFeedActions();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        Log.d(LOG_TAG2, board + " onInvisible");
    }

    /**
     * If needRefresh was set, refreshes once when the fragment becomes visible, then clears the
     * flag.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        Log.d(LOG_TAG2, board + " onVisible");
        if (needRefresh) {
            refreshFeeds();
            needRefresh = false;
        }
    }

    /**
     * Ends the refresh as unsuccessful. Rows already shown are kept. Only an empty list is filled
     * from the cache, which is read with this.board.id, and the paging cursor is restored from the
     * last cached item.
     */
    @Override
    public void showCachedFeeds(FeedBoard board, boolean refresh) {
        refreshLayout.finishRefresh(false);
        if (feedItems.size() > 0)
            return;
        AppLogger.debugTag(LOG_TAG2, " get newest local feeds  start ");
        DBFeeds dbFeeds = loadDbFeeds("2-" + this.board.id);
        if (dbFeeds != null) {
            // A TypeToken carries the generic List<Feed> type to Gson, because List<Feed>.class
            // cannot express it.
            Type t = new TypeToken<List<Feed>>() {
            }.getType();
            List<Feed> feeds = new Gson().fromJson(dbFeeds.getContent(), t);
            feedItems.clear();
            for (Feed feed : feeds) {
                feedItems.add(new BaseFeedStreamFragment.FeedItem(feed));
            }
            currentVideoUrl = feedItems.get(feedItems.size() - 1).feed.getId();
            pendingUrl = feedItems.get(feedItems.size() - 1).feed.getStreamId();
            feedAdapter.notifyDataSetChanged();
        }
        AppLogger.debugTag(LOG_TAG2, " get newest local feeds end " + (dbFeeds != null && !TextUtils.isEmpty(dbFeeds.getContent()) ? dbFeeds.getContent().length() : 0));
    }

    /**
     * Each observer finds the incoming feed among the shown rows with indexOfFeed. A negative
     * index means the feed is not in this list, and the event is ignored. Otherwise only the
     * changed counts are copied and that one row is redrawn. A null count leaves the row as it is.
     */
    private void observeFeedActions() {
        LiveDataBus.getInstance().with("user_feed_action_view", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(@Nullable Feed feed) {
                if (feed == null)
                    return;
                int index = indexOfFeed(feed);
                AppLogger.debugTag(LOG_TAG2, "feed view action " + feed.getId() + "  " + index);
                if (index >= 0) {
                    FeedItem item = feedItems.get(index);
                    if (feed.getViewCount() != null) {
                        item.feed.setViewCount(feed.getViewCount());
                        feedAdapter.notifyItemChanged(index);
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(@Nullable Feed feed) {
                if (feed == null)
                    return;
                int index = indexOfFeed(feed);
                AppLogger.debugTag(LOG_TAG2, " feed like action " + feed.getId() + " " + index);
                if (index >= 0) {
                    FeedItem item = feedItems.get(index);
                    // The liked flag and the like count are copied together, and only when the
                    // liked flag is present.
                    if (feed.getLiked() != null) {
                        item.feed.setLiked(feed.getLiked());
                        item.feed.setLikeCount(feed.getLikeCount());
                        feedAdapter.notifyItemChanged(index);
                    }
                }
            }
        });
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).observe(this, new Observer<Feed>() {
            @Override
            public void onChanged(@Nullable Feed feed) {
                if (feed == null)
                    return;
                int index = indexOfFeed(feed);
                AppLogger.debugTag(LOG_TAG2, " feed share action " + feed.getId() + "  " + index);
                if (index >= 0) {
                    FeedItem item = feedItems.get(index);
                    if (feed.getShareCount() != null) {
                        item.feed.setShareCount(feed.getShareCount());
                        feedAdapter.notifyItemChanged(index);
                    }
                }
            }
        });
    }
}
